/*
 * Brings an older on-device SQLite schema up to date when the database version rises, using the
 * greenDAO open helper. onUpgrade looks only at the old version and runs one self-contained block
 * for it. That block creates any message tables the old version lacked and adds the columns its
 * existing tables lack. The new version is logged but never consulted, so each block must lead
 * straight from its old version to the current layout. Old versions without a case, such as 1 or
 * 13, leave the database untouched.
 */
package com.valravia.hubble.sdk.greendao.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.InstantMessageDao;
import com.valravia.hubble.sdk.greendao.gen.MessageCacheDao;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.greendao.gen.PerformanceMsgDao;
import com.valravia.hubble.sdk.utils.Logger;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Overrides only the upgrade step; creating a fresh database stays with the inherited onCreate.
 */
public class HubbleDatabaseOpenHelper extends DaoMaster.OpenHelper {
    private static final String TAG = "DbHelper";

    /**
     * Both constructors pass the database name, and the optional cursor factory, unchanged to the
     * parent helper.
     */
    public HubbleDatabaseOpenHelper(Context context, String name) {
        super(context, name);
    }

    public HubbleDatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction when the stored version is lower than
     * the helper's. Any exception that escapes rolls back every statement already run here, and
     * opening the database fails.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "oldVersion=" + String.valueOf(oldVersion) + "  newVersion=" + String.valueOf(newVersion));
        // Cases do not fall through into one another, except the paired labels 8/9 and 10/11, so
        // each block repeats every later change itself. Example: a version-5 database runs only
        // case 5. That creates the performance, cache and instant tables and adds M_IDX, TRACE,
        // EVENT_ID and BIZ_NAME to new_message.
        switch (oldVersion) {
            case 2:
                // Passing true makes each createTable skip a table that already exists, so a
                // leftover table does not abort the upgrade.
                MessageDao.createTable(new StandardDatabase(db), true);
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                break;
            case 3:
                // ALTER statements go only to tables this case does not create, because SQLite's
                // ADD COLUMN throws when the column already exists.
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_HABO_TIME\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_EXTRA_PARAM\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_RETRY\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            case 4:
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_RETRY\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            case 5:
                PerformanceMsgDao.createTable(new StandardDatabase(db), true);
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            // From version 6 performance_message already exists, so it gets IDX, TRACE, EVENT_ID
            // and BIZ_NAME next to new_message. The cache and instant tables are still created
            // here.
            case 6:
                MessageCacheDao.createTable(new StandardDatabase(db), true);
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"IDX\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            // From version 7 cache_message exists as well and receives IDX, EVENT_ID and BIZ_NAME;
            // only the instant table is created.
            case 7:
                InstantMessageDao.createTable(new StandardDatabase(db), true);
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"M_IDX\" INTEGER");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"IDX\" INTEGER");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"IDX\" INTEGER");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"TRACE\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            // Versions 8 and 9 share one block; all four tables already exist, so only columns are
            // added.
            case 8:
            case 9:
                // An SQLException from the TRACE statements is logged and swallowed, and the
                // statements after the failing one inside this try are not run. The EVENT_ID and
                // BIZ_NAME statements below have no such guard, so a failure there aborts the
                // whole upgrade.
                try {
                    db.execSQL("ALTER TABLE new_message ADD COLUMN \"TRACE\" TEXT");
                    db.execSQL("ALTER TABLE performance_message ADD COLUMN \"TRACE\" TEXT");
                    db.execSQL("ALTER TABLE instant_message ADD COLUMN \"TRACE\" TEXT");
                } catch (SQLException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "9 -> 10 error: " + e.getMessage());
                }
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE instant_message ADD COLUMN \"EVENT_ID\" TEXT");
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE instant_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            case 10:
            case 11:
                // Versions 10 and 11 follow the same pattern: EVENT_ID failures are logged and
                // tolerated, while BIZ_NAME failures propagate.
                try {
                    db.execSQL("ALTER TABLE new_message ADD COLUMN \"EVENT_ID\" TEXT");
                    db.execSQL("ALTER TABLE cache_message ADD COLUMN \"EVENT_ID\" TEXT");
                    db.execSQL("ALTER TABLE performance_message ADD COLUMN \"EVENT_ID\" TEXT");
                    db.execSQL("ALTER TABLE instant_message ADD COLUMN \"EVENT_ID\" TEXT");
                } catch (SQLException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "11 -> 12 error: " + e.getMessage());
                }
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE instant_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
            // A version-12 database lacks only BIZ_NAME, which is added to all four tables.
            case 12:
                db.execSQL("ALTER TABLE new_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE cache_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE performance_message ADD COLUMN \"BIZ_NAME\" TEXT");
                db.execSQL("ALTER TABLE instant_message ADD COLUMN \"BIZ_NAME\" TEXT");
                break;
        }
    }
}
