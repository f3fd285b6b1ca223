/*
 * Manages the greenDAO schema, at version 13, for four entity tables. Its static helpers create or
 * drop those four tables together. `OpenHelper` builds them when a database is first created, and
 * `DevOpenHelper` rebuilds them on every upgrade. The constructor registers each DAO class into
 * the config map, and `newSession` hands that map to `DaoSession`.
 */
package com.valravia.hubble.sdk.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

@SuppressWarnings("unused")
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers. A database stored with a lower version triggers `onUpgrade` when
     * it is opened.
     */
    public static final int SCHEMA_VERSION = 13;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With `ifNotExists` true, tables that already exist are left as they are.
        InstantMessageDao.createTable(db, ifNotExists);
        PerformanceMsgDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        MessageCacheDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        InstantMessageDao.dropTable(db, ifExists);
        PerformanceMsgDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        MessageCacheDao.dropTable(db, ifExists);
    }
    
    /**
     * This class is abstract and does not define upgrade handling; subclasses must supply it.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is passed because `onCreate` runs only on a new, empty database.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping every table and then calling `onCreate` deletes all stored rows on any
            // version change.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Because this uses `DevOpenHelper`, raising the schema version wipes existing data the next
     * time the database is opened. `getWritableDb` creates or upgrades the file before the session
     * is built.
     */
    public static DaoSession newDevSession(Context context, String name) {
        DevOpenHelper openHelper = new DevOpenHelper(context, name);
        Database db = openHelper.getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills `daoConfigMap`. `DaoSession` looks up each of these four classes
        // there.
        registerDaoClass(InstantMessageDao.class);
        registerDaoClass(PerformanceMsgDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(MessageCacheDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses a session-scoped identity scope by default.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
