/*
 * Maps MessageCache objects to rows of the SQLite table cache_message through greenDAO's
 * AbstractDao, keyed by a Long autoincrement id. The static createTable and dropTable methods
 * manage the table itself. On write, the base class calls a bindValues overload to fill an insert
 * or update statement, then updateKeyAfterInsert to copy the new row id back. On read, readEntity
 * turns a cursor row into an object and readKey gets its key. Column order must match across the
 * CREATE TABLE text, the statement indexes in bindValues, the cursor offsets in readEntity and the
 * ordinals in Properties; they differ only by the 1-based statement index.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.hubble.sdk.model.MessageCache;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MessageCacheDao extends AbstractDao<MessageCache, Long> {

    /**
     * The table name is also written out as a literal in createTable and dropTable, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "cache_message";

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public MessageCacheDao(DaoConfig config) {
        super(config);
    }

    public MessageCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Builds one CREATE TABLE statement whose 21 columns follow the same order as Properties.
     * Passing ifNotExists true makes a repeat call a no-op instead of an SQL error. Time,
     * hubbleTime, retry and idx are NOT NULL because the entity holds them as primitives; every
     * TEXT column may be NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"cache_message\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"HUBBLE_TIME\" INTEGER NOT NULL ," + // 2: hubbleTime
                "\"EVENT_TYPE\" TEXT," + // 3: eventType
                "\"CUSTOM_PARAM\" TEXT," + // 4: customParam
                "\"APP_VERSION\" TEXT," + // 5: appVersion
                "\"APP_CHANNEL\" TEXT," + // 6: appChannel
                "\"USER_ID\" TEXT," + // 7: userId
                "\"USER_CITY_ID\" TEXT," + // 8: userCityId
                "\"USER_LONGITUDE\" TEXT," + // 9: userLongitude
                "\"USER_LATITUDE\" TEXT," + // 10: userLatitude
                "\"USER_ROLE\" TEXT," + // 11: userRole
                "\"APP_TYPE\" TEXT," + // 12: appType
                "\"DEVICE_PLATFORM\" TEXT," + // 13: devicePlatform
                "\"ENVIRONMENT\" TEXT," + // 14: environment
                "\"RETRY\" INTEGER NOT NULL ," + // 15: retry
                "\"EXTRA_PARAM\" TEXT," + // 16: extraParam
                "\"IDX\" INTEGER NOT NULL ," + // 17: idx
                "\"TYPE\" TEXT," + // 18: type
                "\"EVENT_ID\" TEXT," + // 19: eventId
                "\"BIZ_NAME\" TEXT);"); // 20: bizName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error from
        // execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"cache_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageCache entity) {
        // Clearing first is needed because this statement object is reused: a parameter left
        // unbound below must read as NULL, not as the value from the previous entity. Statement
        // parameters are 1-based, so each index is the Properties ordinal plus one; bizName,
        // ordinal 20, binds at 21.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column gets
        // a new value from SQLite on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound without a null check because they can never be null and their
        // columns are NOT NULL.
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getHubbleTime());
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(4, eventType);
        }
 
        String customParam = entity.getCustomParam();
        if (customParam != null) {
            stmt.bindString(5, customParam);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(6, appVersion);
        }
 
        String appChannel = entity.getAppChannel();
        if (appChannel != null) {
            stmt.bindString(7, appChannel);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
 
        String userCityId = entity.getUserCityId();
        if (userCityId != null) {
            stmt.bindString(9, userCityId);
        }
 
        String userLongitude = entity.getUserLongitude();
        if (userLongitude != null) {
            stmt.bindString(10, userLongitude);
        }
 
        String userLatitude = entity.getUserLatitude();
        if (userLatitude != null) {
            stmt.bindString(11, userLatitude);
        }
 
        String userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindString(12, userRole);
        }
 
        String appType = entity.getAppType();
        if (appType != null) {
            stmt.bindString(13, appType);
        }
 
        String devicePlatform = entity.getDevicePlatform();
        if (devicePlatform != null) {
            stmt.bindString(14, devicePlatform);
        }
 
        String environment = entity.getEnvironment();
        if (environment != null) {
            stmt.bindString(15, environment);
        }
        // The int retry count is widened to long by bindLong and stored in an INTEGER column.
        stmt.bindLong(16, entity.getRetry());
 
        String extraParam = entity.getExtraParam();
        if (extraParam != null) {
            stmt.bindString(17, extraParam);
        }
        // Idx is a primitive long and binds at index 18 for ordinal 17.
        stmt.bindLong(18, entity.getIdx());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(19, type);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(20, eventId);
        }
 
        String bizName = entity.getBizName();
        if (bizName != null) {
            stmt.bindString(21, bizName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageCache entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTime());
        stmt.bindLong(3, entity.getHubbleTime());
 
        String eventType = entity.getEventType();
        if (eventType != null) {
            stmt.bindString(4, eventType);
        }
 
        String customParam = entity.getCustomParam();
        if (customParam != null) {
            stmt.bindString(5, customParam);
        }
 
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(6, appVersion);
        }
 
        String appChannel = entity.getAppChannel();
        if (appChannel != null) {
            stmt.bindString(7, appChannel);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
 
        String userCityId = entity.getUserCityId();
        if (userCityId != null) {
            stmt.bindString(9, userCityId);
        }
 
        String userLongitude = entity.getUserLongitude();
        if (userLongitude != null) {
            stmt.bindString(10, userLongitude);
        }
 
        String userLatitude = entity.getUserLatitude();
        if (userLatitude != null) {
            stmt.bindString(11, userLatitude);
        }
 
        String userRole = entity.getUserRole();
        if (userRole != null) {
            stmt.bindString(12, userRole);
        }
 
        String appType = entity.getAppType();
        if (appType != null) {
            stmt.bindString(13, appType);
        }
 
        String devicePlatform = entity.getDevicePlatform();
        if (devicePlatform != null) {
            stmt.bindString(14, devicePlatform);
        }
 
        String environment = entity.getEnvironment();
        if (environment != null) {
            stmt.bindString(15, environment);
        }
        // Same int-to-long widening as in the other overload.
        stmt.bindLong(16, entity.getRetry());
 
        String extraParam = entity.getExtraParam();
        if (extraParam != null) {
            stmt.bindString(17, extraParam);
        }
        stmt.bindLong(18, entity.getIdx());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(19, type);
        }
 
        String eventId = entity.getEventId();
        if (eventId != null) {
            stmt.bindString(20, eventId);
        }
 
        String bizName = entity.getBizName();
        if (bizName != null) {
            stmt.bindString(21, bizName);
        }
    }

    @Override
    protected final void attachEntity(MessageCache entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is in the first column of this entity's block, so it is read at offset + 0. A
        // NULL there gives a null key instead of a 0 that would look like a real id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageCache readEntity(Cursor cursor, int offset) {
        MessageCache entity = new MessageCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // time
            cursor.getLong(offset + 2), // hubbleTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // eventType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // customParam
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // appVersion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // appChannel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userCityId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userLongitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userLatitude
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userRole
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // appType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // devicePlatform
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // environment
            cursor.getInt(offset + 15), // retry
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // extraParam
            cursor.getLong(offset + 17), // idx
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // type
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // eventId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // bizName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setHubbleTime(cursor.getLong(offset + 2));
        entity.setEventType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCustomParam(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAppChannel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserCityId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserLongitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserLatitude(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserRole(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAppType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDevicePlatform(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEnvironment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Retry is read with getInt to match the int field, even though bindValues writes it with
        // bindLong.
        entity.setRetry(cursor.getInt(offset + 15));
        entity.setExtraParam(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIdx(cursor.getLong(offset + 17));
        entity.setType(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEventId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBizName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageCache entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Column metadata used by greenDAO queries and by the code above. Each entry gives the
     * ordinal, which is both the cursor offset and one less than the statement index, the Java
     * type, the field name, whether it is the primary key, and the SQL column name. Id is the only
     * entry marked as primary key, and its column is _id, not ID.
     */
    public static class Properties{
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Time = new Property(1, long.class, "time", false, "TIME");
        public static final Property HubbleTime = new Property(2, long.class, "hubbleTime", false, "HUBBLE_TIME");
        public static final Property EventType = new Property(3, String.class, "eventType", false, "EVENT_TYPE");
        public static final Property CustomParam = new Property(4, String.class, "customParam", false, "CUSTOM_PARAM");
        public static final Property AppVersion = new Property(5, String.class, "appVersion", false, "APP_VERSION");
        public static final Property AppChannel = new Property(6, String.class, "appChannel", false, "APP_CHANNEL");
        public static final Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public static final Property UserCityId = new Property(8, String.class, "userCityId", false, "USER_CITY_ID");
        public static final Property UserLongitude = new Property(9, String.class, "userLongitude", false, "USER_LONGITUDE");
        public static final Property UserLatitude = new Property(10, String.class, "userLatitude", false, "USER_LATITUDE");
        public static final Property UserRole = new Property(11, String.class, "userRole", false, "USER_ROLE");
        public static final Property AppType = new Property(12, String.class, "appType", false, "APP_TYPE");
        public static final Property DevicePlatform = new Property(13, String.class, "devicePlatform", false, "DEVICE_PLATFORM");
        public static final Property Environment = new Property(14, String.class, "environment", false, "ENVIRONMENT");
        /**
         * Declared as int.class, which matches the getInt read and the int setter, while the
         * column itself is a plain SQLite INTEGER.
         */
        public static final Property Retry = new Property(15, int.class, "retry", false, "RETRY");
        public static final Property ExtraParam = new Property(16, String.class, "extraParam", false, "EXTRA_PARAM");
        /**
         * Idx is a long, unlike retry, and is read with getLong at offset 17.
         */
        public static final Property Idx = new Property(17, long.class, "idx", false, "IDX");
        public static final Property Type = new Property(18, String.class, "type", false, "TYPE");
        public static final Property EventId = new Property(19, String.class, "eventId", false, "EVENT_ID");
        /**
         * Last ordinal, 20, so it sits at cursor offset 20 and statement index 21. A column added
         * after it would take ordinal 21 and index 22, and the CREATE TABLE text, both bindValues
         * overloads and both readEntity methods would need the same addition.
         */
        public static final Property BizName = new Property(20, String.class, "bizName", false, "BIZ_NAME");
    }

}
