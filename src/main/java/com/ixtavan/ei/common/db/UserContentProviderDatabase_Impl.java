/*
 * Supplies the database object for the single UserContentProviderBean table. b wraps an open
 * callback into a helper configuration: the callback creates, drops and checks the table and
 * passes each open stage to every element of the list c. The helper itself comes from
 * configuration.a. The other overrides report no shadow tables, views, converters or migrations,
 * and userDao hands out one lazily built UserContentProviderBeanDao bound to this object.
 */
package com.ixtavan.ei.common.db;

import androidx.g.a.c_2;
import androidx.g.a.d_2;
import androidx.room.b.g_2;
import androidx.room.l_2;
import androidx.room.t_2;
import androidx.room.v_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type User content provider database.
 *
 * @describe 暴露数据库操作
 */
public final class UserContentProviderDatabase_Impl extends
    UserContentProviderDatabase {

  /**
   * volatile lets the unlocked read in userDao see a DAO that another thread has fully built and
   * stored.
   */
  private volatile UserContentProviderDao _userContentProviderDao;

  @Override
  protected d_2 b(androidx.room.d_2 configuration) {
    final v_2 _openCallback = new v_2(configuration, new v_2.a_2(2) {

      @Override
      public void b(c_2 _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `UserContentProviderBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userid` TEXT NOT NULL, `phone` TEXT NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is the same one passed as the first string after the callback below;
        // changing one without the other makes them differ.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '122c050bd937cd62d492efb95cfe2095')");
      }

      @Override
      public void a(c_2 _db) {
        // The table is dropped before any element of c is called.
        _db.c("DROP TABLE IF EXISTS `UserContentProviderBean`");
        if (UserContentProviderDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = UserContentProviderDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((t_2.b_2) UserContentProviderDatabase_Impl.this.c.get(_i)).c(_db);
          }
        }
      }

      @Override
      protected void d(c_2 _db) {
        if (UserContentProviderDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = UserContentProviderDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((t_2.b_2) UserContentProviderDatabase_Impl.this.c.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void c(c_2 _db) {
        // The field a is set before this.a(_db) and the calls on the elements of c run.
        UserContentProviderDatabase_Impl.this.a = _db;
        UserContentProviderDatabase_Impl.this.a(_db);
        if (UserContentProviderDatabase_Impl.this.c != null) {
          for (int _i = 0, _size = UserContentProviderDatabase_Impl.this.c.size(); _i < _size; _i++) {
            ((t_2.b_2) UserContentProviderDatabase_Impl.this.c.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void g(c_2 _db) {
        androidx.room.b.c_2.a(_db);
      }

      @Override
      protected v_2.b_2 f(c_2 _db) {
        final HashMap<String, g_2.a_2> _columnsUserContentProviderBean = new HashMap<String, g_2.a_2>(3);
        // These entries describe the same three columns as the CREATE TABLE in b; editing one
        // without the other makes the expected and found descriptions compared below differ.
        _columnsUserContentProviderBean.put("id", new g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsUserContentProviderBean.put("userid", new g_2.a_2("userid", "TEXT", true, 0, null, 1));
        _columnsUserContentProviderBean.put("phone", new g_2.a_2("phone", "TEXT", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysUserContentProviderBean = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesUserContentProviderBean = new HashSet<g_2.d_2>(0);
        final g_2 _infoUserContentProviderBean = new g_2("UserContentProviderBean", _columnsUserContentProviderBean, _foreignKeysUserContentProviderBean, _indicesUserContentProviderBean);
        final g_2 _existingUserContentProviderBean = g_2.a(_db, "UserContentProviderBean");
        // A mismatch returns false with a message showing both descriptions; a match returns true
        // with no message.
        if (!_infoUserContentProviderBean.equals(_existingUserContentProviderBean)) {
          return new v_2.b_2(false, "UserContentProviderBean(com.ixtavan.ei.common.db.UserContentProviderBean).\n"
                   + " Expected:\n" + _infoUserContentProviderBean + "\n"
                   + " Found:\n" + _existingUserContentProviderBean);
        }
        return new v_2.b_2(true, null);
      }

      @Override
      public void h(c_2 _db) {
      }
    }, "122c050bd937cd62d492efb95cfe2095", "17197cf511eec5034aebe1d156d89dd5");
    final d_2.b_2 _sqliteConfig = d_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
    final d_2 _helper = configuration.a.b(_sqliteConfig);
    return _helper;
  }

  @Override
  protected l_2 c() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the one table name is registered, with empty shadow-table and view maps.
    return new l_2(this, _shadowTablesMap, _viewTables, "UserContentProviderBean");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> d() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO has no type converters, so its entry is the empty list from getRequiredConverters.
    _typeConvertersMap.put(UserContentProviderDao.class, UserContentProviderBeanDao
        .getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends androidx.room.a.a_2>> e() {
    final HashSet<Class<? extends androidx.room.a.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.a.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<androidx.room.a.b_2> a(
      Map<Class<? extends androidx.room.a.a_2>, androidx.room.a.a_2> autoMigrationSpecsMap) {
    // The spec map argument is ignored and no automatic migrations are returned.
    return Arrays.asList(new androidx.room.a.b_2[0]);
  }

  @Override
  public UserContentProviderDao userDao() {
    // The fast path skips the lock once the DAO exists, and the second null check inside the lock
    // stops two threads from each building one.
    if (_userContentProviderDao != null) {
      return _userContentProviderDao;
    } else {
      synchronized(this) {
        if(_userContentProviderDao == null) {
          _userContentProviderDao = new UserContentProviderBeanDao(this);
        }
        return _userContentProviderDao;
      }
    }
  }
}
