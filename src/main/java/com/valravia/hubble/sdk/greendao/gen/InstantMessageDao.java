/*
 * Maps InstantMessage objects to rows of the SQLite table instant_message, which has 21 columns.
 * The ordinal of each Properties entry is also the column's place in createTable, its bind index
 * minus one in bindValues, and its offset within a cursor row in readEntity, so these four must
 * change together. A row's key is the nullable Long id, which SQLite assigns on insert and
 * updateKeyAfterInsert writes back into the entity. When the DAO is built with a DaoSession,
 * attachEntity hands that session to each entity it manages.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.hubble.sdk.instant.InstantMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "instant_message".
*/
public class InstantMessageDao extends AbstractDao<InstantMessage, Long> {

    /**
     * createTable and dropTable write this name as their own string literals, so renaming the
     * table means changing those strings as well.
     */
    public static final String TABLENAME = "instant_message";
    /**
     * Properties of entity InstantMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal. For example, Retry has ordinal 15, so
         * bindValues binds it at index 16 and readEntity reads it at offset + 15. The true flag
         * marks Id as the primary key, stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Properties with a primitive type (long or int) match NOT NULL columns and are always
         * bound and read without a null check. Properties of type String may be null.
         */
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property HubbleTime = new Property(2, long.class, "hubbleTime", false, "HUBBLE_TIME");
        public final static Property EventType = new Property(3, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property CustomParam = new Property(4, String.class, "customParam", false, "CUSTOM_PARAM");
        public final static Property AppVersion = new Property(5, String.class, "appVersion", false, "APP_VERSION");
        public final static Property AppChannel = new Property(6, String.class, "appChannel", false, "APP_CHANNEL");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
        public final static Property UserCityId = new Property(8, String.class, "userCityId", false, "USER_CITY_ID");
        public final static Property UserLongitude = new Property(9, String.class, "userLongitude", false, "USER_LONGITUDE");
        public final static Property UserLatitude = new Property(10, String.class, "userLatitude", false, "USER_LATITUDE");
        public final static Property UserRole = new Property(11, String.class, "userRole", false, "USER_ROLE");
        public final static Property AppType = new Property(12, String.class, "appType", false, "APP_TYPE");
        public final static Property DevicePlatform = new Property(13, String.class, "devicePlatform", false, "DEVICE_PLATFORM");
        public final static Property Environment = new Property(14, String.class, "environment", false, "ENVIRONMENT");
        public final static Property Retry = new Property(15, int.class, "retry", false, "RETRY");
        public final static Property ExtraParam = new Property(16, String.class, "extraParam", false, "EXTRA_PARAM");
        public final static Property Idx = new Property(17, long.class, "idx", false, "IDX");
        public final static Property Trace = new Property(18, String.class, "trace", false, "TRACE");
        public final static Property EventId = new Property(19, String.class, "eventId", false, "EVENT_ID");
        public final static Property BizName = new Property(20, String.class, "bizName", false, "BIZ_NAME");
    };

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity passes that null on.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so attachEntity will give entities a null session.
     */
    public InstantMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to each entity this DAO attaches.
     */
    public InstantMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must follow the Properties ordinals. AUTOINCREMENT makes SQLite
        // never reuse the row id of a deleted row. Each primitive field is declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"instant_message\" (" + //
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
                "\"TRACE\" TEXT," + // 18: trace
                "\"EVENT_ID\" TEXT," + // 19: eventId
                "\"BIZ_NAME\" TEXT);"); // 20: bizName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"instant_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, InstantMessage entity) {
        // The statement may be reused from one entity to the next, and null fields below are
        // skipped instead of bound. Clearing sets every parameter back to NULL, so a skipped field
        // writes NULL and not a value left over from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite picks the next row id for the INTEGER
        // PRIMARY KEY column.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // time and hubbleTime are primitives and are always bound, matching their NOT NULL
        // columns.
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
        // The int retry count is widened to long for binding. It is always bound because RETRY is
        // NOT NULL.
        stmt.bindLong(16, entity.getRetry());
 
        String extraParam = entity.getExtraParam();
        if (extraParam != null) {
            stmt.bindString(17, extraParam);
        }
        // idx is a primitive long and is always bound to the NOT NULL IDX column.
        stmt.bindLong(18, entity.getIdx());
 
        String trace = entity.getTrace();
        if (trace != null) {
            stmt.bindString(19, trace);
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

    /**
     * Does the same as the DatabaseStatement overload, for Android's SQLiteStatement. Both
     * overloads must bind the same fields at the same indexes, or rows will differ depending on
     * which statement type is used.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, InstantMessage entity) {
        // Cleared for the same reason as the other overload: skipped nulls must end up as NULL,
        // not as a stale binding.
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
        stmt.bindLong(16, entity.getRetry());
 
        String extraParam = entity.getExtraParam();
        if (extraParam != null) {
            stmt.bindString(17, extraParam);
        }
        stmt.bindLong(18, entity.getIdx());
 
        String trace = entity.getTrace();
        if (trace != null) {
            stmt.bindString(19, trace);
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
    protected final void attachEntity(InstantMessage entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity. It gives the entity this DAO's
        // session, which is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row. The id is at offset + 0
        // and becomes null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InstantMessage readEntity(Cursor cursor, int offset) {
        // Builds the entity through its all-arguments constructor, so the order of the arguments
        // must match that constructor's parameters. Nullable text columns become null when the
        // cursor reports NULL. The time, hubbleTime, retry and idx columns are read without a null
        // check because they are declared NOT NULL.
        InstantMessage entity = new InstantMessage( //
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
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // trace
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // eventId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // bizName
        );
        // Returns a new instance for each call; this overload does not fill or reuse an existing
        // object.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InstantMessage entity, int offset) {
        // Overwrites every field of an existing instance from the cursor row, using the same
        // offsets as the constructing overload. Any field the row holds as NULL is reset to null.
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
        entity.setRetry(cursor.getInt(offset + 15));
        entity.setExtraParam(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIdx(cursor.getLong(offset + 17));
        entity.setTrace(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEventId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBizName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(InstantMessage entity, long rowId) {
        // rowId is the id SQLite assigned to the new row. Storing it makes hasKey true, so later
        // updates and deletes find the row. For example, inserting an entity with a null id into
        // an empty table gives rowId 1, and getId() then returns 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InstantMessage entity) {
        // Accepts a null entity and returns null for it. It also returns null for an entity that
        // has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(InstantMessage entity) {
        // Becomes true once the caller sets an id or updateKeyAfterInsert stores the row id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that stored InstantMessage entities may be updated.
        return true;
    }
    
}
