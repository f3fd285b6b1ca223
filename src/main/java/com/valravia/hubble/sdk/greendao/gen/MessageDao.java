/*
 * Maps Message objects to rows of the SQLite table new_message for greenDAO, and back. createTable
 * and dropTable issue the DDL. Both bindValues overloads copy an entity's fields into a prepared
 * insert or update statement. readKey and the readEntity overloads rebuild keys and entities from
 * a cursor row. One column order is shared by Properties, the CREATE TABLE text, the bind calls
 * and the cursor reads: the property with ordinal i is bound at parameter i+1 and read from cursor
 * column offset+i, so all four places must change together. After an insert, updateKeyAfterInsert
 * copies the generated row id into the entity, and attachEntity hands the entity the session kept
 * by the second constructor.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valravia.hubble.sdk.model.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "new_message".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * This name has to match the quoted table name that createTable and dropTable write into their
     * SQL, so a rename must be made in all three places.
     */
    public static final String TABLENAME = "new_message";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only property flagged as primary key, mapped to column _id. The type is boxed Long
         * so that a null id can mean the entity has no row yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A primitive Java type here goes with an INTEGER NOT NULL column in createTable and an
         * unconditional bind. Each ordinal fixes both indexes, e.g. ordinal 1 is bound at
         * parameter 2 and read from cursor column offset+1.
         */
        public final static Property MTime = new Property(1, long.class, "mTime", false, "M_TIME");
        public final static Property MHaboTime = new Property(2, long.class, "mHaboTime", false, "M_HABO_TIME");
        public final static Property MEventType = new Property(3, String.class, "mEventType", false, "M_EVENT_TYPE");
        public final static Property MCustomParam = new Property(4, String.class, "mCustomParam", false, "M_CUSTOM_PARAM");
        public final static Property MAppVersion = new Property(5, String.class, "mAppVersion", false, "M_APP_VERSION");
        public final static Property MAppChannel = new Property(6, String.class, "mAppChannel", false, "M_APP_CHANNEL");
        public final static Property MUseerId = new Property(7, String.class, "mUseerId", false, "M_USEER_ID");
        public final static Property MUserCityId = new Property(8, String.class, "mUserCityId", false, "M_USER_CITY_ID");
        public final static Property MUserLongitude = new Property(9, String.class, "mUserLongitude", false, "M_USER_LONGITUDE");
        public final static Property MUserLatitude = new Property(10, String.class, "mUserLatitude", false, "M_USER_LATITUDE");
        public final static Property MUserRole = new Property(11, String.class, "mUserRole", false, "M_USER_ROLE");
        public final static Property MAppType = new Property(12, String.class, "mAppType", false, "M_APP_TYPE");
        public final static Property MDevicePlatform = new Property(13, String.class, "mDevicePlatform", false, "M_DEVICE_PLATFORM");
        public final static Property MEnvironment = new Property(14, String.class, "mEnvironment", false, "M_ENVIRONMENT");
        /**
         * Ordinal 15 becomes bind parameter 16 and cursor column offset+15. The int value is
         * widened to long when bound and read back with getInt.
         */
        public final static Property MRetry = new Property(15, int.class, "mRetry", false, "M_RETRY");
        public final static Property MExtraParam = new Property(16, String.class, "mExtraParam", false, "M_EXTRA_PARAM");
        public final static Property MIdx = new Property(17, long.class, "mIdx", false, "M_IDX");
        public final static Property Trace = new Property(18, String.class, "trace", false, "TRACE");
        public final static Property EventId = new Property(19, String.class, "eventId", false, "EVENT_ID");
        /**
         * Highest ordinal, 20, so statements carry 21 parameters and an entity spans 21 cursor
         * columns.
         */
        public final static Property BizName = new Property(20, String.class, "bizName", false, "BIZ_NAME");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null on
     * to the entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so entities it attaches receive a null session.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Stores the session a second time in this class because attachEntity needs to pass it to each
     * entity.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS", so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the four primitive-backed columns are NOT NULL, and every TEXT column accepts NULL.
        // With AUTOINCREMENT, SQLite does not hand out again the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"new_message\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"M_TIME\" INTEGER NOT NULL ," + // 1: mTime
                "\"M_HABO_TIME\" INTEGER NOT NULL ," + // 2: mHaboTime
                "\"M_EVENT_TYPE\" TEXT," + // 3: mEventType
                "\"M_CUSTOM_PARAM\" TEXT," + // 4: mCustomParam
                "\"M_APP_VERSION\" TEXT," + // 5: mAppVersion
                "\"M_APP_CHANNEL\" TEXT," + // 6: mAppChannel
                "\"M_USEER_ID\" TEXT," + // 7: mUseerId
                "\"M_USER_CITY_ID\" TEXT," + // 8: mUserCityId
                "\"M_USER_LONGITUDE\" TEXT," + // 9: mUserLongitude
                "\"M_USER_LATITUDE\" TEXT," + // 10: mUserLatitude
                "\"M_USER_ROLE\" TEXT," + // 11: mUserRole
                "\"M_APP_TYPE\" TEXT," + // 12: mAppType
                "\"M_DEVICE_PLATFORM\" TEXT," + // 13: mDevicePlatform
                "\"M_ENVIRONMENT\" TEXT," + // 14: mEnvironment
                "\"M_RETRY\" INTEGER NOT NULL ," + // 15: mRetry
                "\"M_EXTRA_PARAM\" TEXT," + // 16: mExtraParam
                "\"M_IDX\" INTEGER NOT NULL ," + // 17: mIdx
                "\"TRACE\" TEXT," + // 18: trace
                "\"EVENT_ID\" TEXT," + // 19: eventId
                "\"BIZ_NAME\" TEXT);"); // 20: bizName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"new_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing first resets every parameter to NULL. A null field that is skipped below is
        // therefore stored as NULL, and a reused statement cannot carry a value over from the
        // previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL. For an INTEGER PRIMARY KEY column, SQLite then
        // assigns the next row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields cannot be null, so they are bound with no check, matching their NOT
        // NULL columns.
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());
 
        // Every String field follows the same pattern: bind only when non-null, otherwise rely on
        // the NULL left by clearBindings.
        String mEventType = entity.getMEventType();
        if (mEventType != null) {
            stmt.bindString(4, mEventType);
        }
 
        String mCustomParam = entity.getMCustomParam();
        if (mCustomParam != null) {
            stmt.bindString(5, mCustomParam);
        }
 
        String mAppVersion = entity.getMAppVersion();
        if (mAppVersion != null) {
            stmt.bindString(6, mAppVersion);
        }
 
        String mAppChannel = entity.getMAppChannel();
        if (mAppChannel != null) {
            stmt.bindString(7, mAppChannel);
        }
 
        String mUseerId = entity.getMUseerId();
        if (mUseerId != null) {
            stmt.bindString(8, mUseerId);
        }
 
        String mUserCityId = entity.getMUserCityId();
        if (mUserCityId != null) {
            stmt.bindString(9, mUserCityId);
        }
 
        String mUserLongitude = entity.getMUserLongitude();
        if (mUserLongitude != null) {
            stmt.bindString(10, mUserLongitude);
        }
 
        String mUserLatitude = entity.getMUserLatitude();
        if (mUserLatitude != null) {
            stmt.bindString(11, mUserLatitude);
        }
 
        String mUserRole = entity.getMUserRole();
        if (mUserRole != null) {
            stmt.bindString(12, mUserRole);
        }
 
        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(13, mAppType);
        }
 
        String mDevicePlatform = entity.getMDevicePlatform();
        if (mDevicePlatform != null) {
            stmt.bindString(14, mDevicePlatform);
        }
 
        String mEnvironment = entity.getMEnvironment();
        if (mEnvironment != null) {
            stmt.bindString(15, mEnvironment);
        }
        // The int retry count is widened to long because the statement only binds long integers.
        stmt.bindLong(16, entity.getMRetry());
 
        String mExtraParam = entity.getMExtraParam();
        if (mExtraParam != null) {
            stmt.bindString(17, mExtraParam);
        }
        // Parameter 18 belongs to ordinal 17, one higher as with every other column.
        stmt.bindLong(18, entity.getMIdx());
 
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
            // The last parameter, 21, belongs to bizName at ordinal 20.
            stmt.bindString(21, bizName);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, applied to a raw Android SQLiteStatement.
     * Both overloads must keep identical indexes and null handling, or rows written through one
     * path would differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMTime());
        stmt.bindLong(3, entity.getMHaboTime());
 
        String mEventType = entity.getMEventType();
        if (mEventType != null) {
            stmt.bindString(4, mEventType);
        }
 
        String mCustomParam = entity.getMCustomParam();
        if (mCustomParam != null) {
            stmt.bindString(5, mCustomParam);
        }
 
        String mAppVersion = entity.getMAppVersion();
        if (mAppVersion != null) {
            stmt.bindString(6, mAppVersion);
        }
 
        String mAppChannel = entity.getMAppChannel();
        if (mAppChannel != null) {
            stmt.bindString(7, mAppChannel);
        }
 
        String mUseerId = entity.getMUseerId();
        if (mUseerId != null) {
            stmt.bindString(8, mUseerId);
        }
 
        String mUserCityId = entity.getMUserCityId();
        if (mUserCityId != null) {
            stmt.bindString(9, mUserCityId);
        }
 
        String mUserLongitude = entity.getMUserLongitude();
        if (mUserLongitude != null) {
            stmt.bindString(10, mUserLongitude);
        }
 
        String mUserLatitude = entity.getMUserLatitude();
        if (mUserLatitude != null) {
            stmt.bindString(11, mUserLatitude);
        }
 
        String mUserRole = entity.getMUserRole();
        if (mUserRole != null) {
            stmt.bindString(12, mUserRole);
        }
 
        String mAppType = entity.getMAppType();
        if (mAppType != null) {
            stmt.bindString(13, mAppType);
        }
 
        String mDevicePlatform = entity.getMDevicePlatform();
        if (mDevicePlatform != null) {
            stmt.bindString(14, mDevicePlatform);
        }
 
        String mEnvironment = entity.getMEnvironment();
        if (mEnvironment != null) {
            stmt.bindString(15, mEnvironment);
        }
        stmt.bindLong(16, entity.getMRetry());
 
        String mExtraParam = entity.getMExtraParam();
        if (mExtraParam != null) {
            stmt.bindString(17, mExtraParam);
        }
        stmt.bindLong(18, entity.getMIdx());
 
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
    protected final void attachEntity(Message entity) {
        // The base class does its own attach work first, and only then is the session set on the
        // entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block, and SQL NULL maps to a null
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's block of 21 columns begins. For example,
        // with offset 5, mTime is read from column 6 and bizName from column 25. The arguments
        // must follow the order of the Message constructor. The four primitive columns are read
        // without an isNull check because the table declares them NOT NULL.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // mTime
            cursor.getLong(offset + 2), // mHaboTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mEventType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mCustomParam
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mAppVersion
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mAppChannel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mUseerId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mUserCityId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mUserLongitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mUserLatitude
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mUserRole
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mAppType
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mDevicePlatform
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mEnvironment
            cursor.getInt(offset + 15), // mRetry
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mExtraParam
            cursor.getLong(offset + 17), // mIdx
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // trace
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // eventId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // bizName
        );
        // Returns a new instance on every call, and it carries no session until attachEntity runs.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Fills an existing entity in place rather than creating one, using the same
        // column-to-field mapping as the constructor-based reader. Every field is overwritten,
        // including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMTime(cursor.getLong(offset + 1));
        entity.setMHaboTime(cursor.getLong(offset + 2));
        entity.setMEventType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMCustomParam(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMAppVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMAppChannel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMUseerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMUserCityId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMUserLongitude(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMUserLatitude(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMUserRole(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMAppType(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMDevicePlatform(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMEnvironment(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMRetry(cursor.getInt(offset + 15));
        entity.setMExtraParam(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMIdx(cursor.getLong(offset + 17));
        entity.setTrace(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEventId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBizName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // For an INTEGER PRIMARY KEY table, the row id returned by the insert is the _id value.
        // Writing it back lets later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key here instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Message entity) {
        // A null id means the entity counts as not yet stored. The entity itself is dereferenced,
        // so it must not be null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations on this table.
        return true;
    }
    
}
