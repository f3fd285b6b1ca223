/*
 * Writes, updates and reads rows of the UserContentProviderBean table through the database object
 * given to the constructor. The constructor builds two adapters that hold fixed SQL and bind a
 * bean's fields to it. insertUserId and update each pass a bean to one adapter between the same h,
 * i, l and j calls, and query returns a Cursor over the whole table.
 */
package com.ixtavan.ei.common.db;

import android.database.Cursor;

import androidx.room.f_2;
import androidx.room.g_2;
import androidx.room.t_2;
import androidx.room.w_2;

import java.util.Collections;
import java.util.List;

public final class UserContentProviderBeanDao implements UserContentProviderDao {
  private final t_2 database;

  private final g_2<UserContentProviderBean> insertionAdapter;

  private final f_2<UserContentProviderBean> updateAdapter;

  public UserContentProviderBeanDao(t_2 database) {
    this.database = database;
    this.insertionAdapter = new g_2<UserContentProviderBean>(database) {
      @Override
      public String a() {
        // nullif turns an id of 0 into NULL, so SQLite assigns a new rowid, while an existing
        // nonzero id is overwritten because of OR REPLACE.
        return "INSERT OR REPLACE INTO `UserContentProviderBean` (`id`,`userid`,`phone`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(androidx.g.a.g_2 stmt,
          UserContentProviderBean entity) {
        stmt.a(1, entity.getId());
        // A null field takes the one-argument call and any other field takes the two-argument call
        // with its value; indexes 1 to 3 follow the column order in the SQL.
        if (entity.getUserid() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, entity.getUserid());
        }
        if (entity.getPhone() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, entity.getPhone());
        }
      }
    };
    this.updateAdapter = new f_2<UserContentProviderBean>(database) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `UserContentProviderBean` SET `id` = ?,`userid` = ?,`phone` = ? WHERE `id` = ?";
      }

      @Override
      public void a(androidx.g.a.g_2 stmt,
          UserContentProviderBean entity) {
        stmt.a(1, entity.getId());
        if (entity.getUserid() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, entity.getUserid());
        }
        if (entity.getPhone() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, entity.getPhone());
        }
        // The fourth placeholder is the WHERE id, bound to the same id as the SET, so the row is
        // matched by its own id and keeps it.
        stmt.a(4, entity.getId());
      }
    };
  }

  @Override
  public long insertUserId(UserContentProviderBean userBean) {
    database.h();
    database.i();
    try {
      long _result = insertionAdapter.b(userBean);
      // l runs only if the adapter returns without throwing, and the finally block makes j run on
      // both paths.
      database.l();
      return _result;
    } finally {
      database.j();
    }
  }

  @Override
  public void update(UserContentProviderBean userBean) {
    database.h();
    database.i();
    try {
      updateAdapter.a(userBean);
      database.l();
    } finally {
      database.j();
    }
  }

  @Override
  public Cursor query() {
    // SQLite ignores case in table names, so this lower-case name reads UserContentProviderBean;
    // the Cursor is returned open and is not closed here.
    final String _sql = "select * from usercontentproviderbean";
    final w_2 _statement = w_2.a(_sql, 0);
    return database.a(_statement);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
