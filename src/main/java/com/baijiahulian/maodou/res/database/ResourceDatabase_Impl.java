/*
 * Sets up a Room database with two tables, DynamicResource and ResourceType, at schema version 6.
 * createOpenHelper wraps a RoomOpenHelper in the SQLite open helper built by the configuration's
 * factory. Through that helper Room creates, drops and checks the tables, and hands lifecycle
 * events on to the registered callbacks. createInvalidationTracker watches both tables so that
 * observers hear of writes. The two DAO getters each build one DAO per database, lazily, and pass
 * this object to it as its database handle.
 */
package com.baijiahulian.maodou.res.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.baijiahulian.maodou.res.dao.DynamicResourceDao;
import com.baijiahulian.maodou.res.dao.DynamicResourceDaoImpl;
import com.baijiahulian.maodou.res.dao.ResourceTypeDao;
import com.baijiahulian.maodou.res.dao.ResourceTypeDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ResourceDatabase_Impl extends ResourceDatabase {
  /**
   * Lazily built DAO. It is volatile so the unlocked read in getDynamicResourceDao sees a fully
   * built instance that another thread published.
   */
  private volatile DynamicResourceDao dynamicResourceDao;

  private volatile ResourceTypeDao resourceTypeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 is the schema version. The first hash string is the one createAllTables writes into
    // room_master_table. On open, Room compares the stored identity hash with these strings to
    // detect a schema that differs from this one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Nullability here must match the notNull flags in onValidateSchema, or validation fails
        // on the next open. For example, version, url and typeName are NOT NULL in both places.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DynamicResource` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `resource` TEXT, `version` TEXT NOT NULL, `url` TEXT NOT NULL, `typeName` TEXT NOT NULL, `time` TEXT, `md5` TEXT, `uploadType` INTEGER NOT NULL, `upgradeTitle` TEXT, `upgradeContent` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ResourceType` (`typeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typeName` TEXT NOT NULL, `zipPath` TEXT NOT NULL, `fileName` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row, so calling this again overwrites the hash
        // instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6cd8738ea3863718d8caf78023a54977')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Used for destructive migration. Both tables are dropped before callbacks hear
        // onDestructiveMigration, so the callbacks see an emptied database.
        db.execSQL("DROP TABLE IF EXISTS `DynamicResource`");
        db.execSQL("DROP TABLE IF EXISTS `ResourceType`");
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker starts, because the tracker works
        // on this open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int i = 0, size = mCallbacks.size(); i < size; i++) {
            mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each Column gives name, type, notNull and primary-key position. Only id has position 1.
        // If an installed table lacked upgradeContent, TableInfo.read would return 10 columns,
        // equals would fail, and the message would show both layouts.
        final HashMap<String, TableInfo.Column> _columnsDynamicResource = new HashMap<String, TableInfo.Column>(11);
        _columnsDynamicResource.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDynamicResource.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
        _columnsDynamicResource.put("resource", new TableInfo.Column("resource", "TEXT", false, 0, null, 1));
        _columnsDynamicResource.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, 1));
        _columnsDynamicResource.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsDynamicResource.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, 1));
        _columnsDynamicResource.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
        _columnsDynamicResource.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsDynamicResource.put("uploadType", new TableInfo.Column("uploadType", "INTEGER", true, 0, null, 1));
        _columnsDynamicResource.put("upgradeTitle", new TableInfo.Column("upgradeTitle", "TEXT", false, 0, null, 1));
        _columnsDynamicResource.put("upgradeContent", new TableInfo.Column("upgradeContent", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDynamicResource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDynamicResource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDynamicResource = new TableInfo("DynamicResource", _columnsDynamicResource, _foreignKeysDynamicResource, _indicesDynamicResource);
        final TableInfo _existingDynamicResource = TableInfo.read(db, "DynamicResource");
        // An invalid result makes Room refuse to open the database with this message, instead of
        // running queries against a mismatched table.
        if (! _infoDynamicResource.equals(_existingDynamicResource)) {
          return new RoomOpenHelper.ValidationResult(false, "DynamicResource(com.baijiahulian.maodou.res.bean.DynamicResource).\n"
                  + " Expected:\n" + _infoDynamicResource + "\n"
                  + " Found:\n" + _existingDynamicResource);
        }
        // ResourceType is checked only after DynamicResource passes, so a failure message names
        // only the first table that differs.
        final HashMap<String, TableInfo.Column> _columnsResourceType = new HashMap<String, TableInfo.Column>(4);
        _columnsResourceType.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 1, null, 1));
        _columnsResourceType.put("typeName", new TableInfo.Column("typeName", "TEXT", true, 0, null, 1));
        _columnsResourceType.put("zipPath", new TableInfo.Column("zipPath", "TEXT", true, 0, null, 1));
        _columnsResourceType.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResourceType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResourceType = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResourceType = new TableInfo("ResourceType", _columnsResourceType, _foreignKeysResourceType, _indicesResourceType);
        final TableInfo _existingResourceType = TableInfo.read(db, "ResourceType");
        if (! _infoResourceType.equals(_existingResourceType)) {
          return new RoomOpenHelper.ValidationResult(false, "ResourceType(com.baijiahulian.maodou.res.bean.ResourceType).\n"
                  + " Expected:\n" + _infoResourceType + "\n"
                  + " Found:\n" + _existingResourceType);
        }
        // Both tables match the expected columns, and neither has foreign keys or indices, so the
        // open may go on.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "6cd8738ea3863718d8caf78023a54977", "cc482e24af0431c491908ff8864b2577");
    // The helper takes its file name from the configuration, and the RoomOpenHelper above becomes
    // its callback for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables and no views, so change tracking covers only the two named
    // tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DynamicResource","ResourceType");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converter classes each DAO needs, so Room can check that they were supplied
    // when the database was built.
    _typeConvertersMap.put(DynamicResourceDao.class, DynamicResourceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ResourceTypeDao.class, ResourceTypeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are needed, so the returned set is empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared. Version changes rely on migrations supplied through
    // the configuration.
    return Arrays.asList();
  }

  @Override
  public DynamicResourceDao getDynamicResourceDao() {
    // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
    // null check inside the lock stops two threads from each building one.
    if (dynamicResourceDao != null) {
      return dynamicResourceDao;
    } else {
      synchronized(this) {
        if(dynamicResourceDao == null) {
          dynamicResourceDao = new DynamicResourceDaoImpl(this);
        }
        return dynamicResourceDao;
      }
    }
  }

  @Override
  public ResourceTypeDao getResourceTypeDao() {
    // Same lazy, locked creation as getDynamicResourceDao, with one ResourceTypeDao per database.
    if (resourceTypeDao != null) {
      return resourceTypeDao;
    } else {
      synchronized(this) {
        if(resourceTypeDao == null) {
          resourceTypeDao = new ResourceTypeDaoImpl(this);
        }
        return resourceTypeDao;
      }
    }
  }
}
