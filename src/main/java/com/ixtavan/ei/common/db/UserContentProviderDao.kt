/*
 * Room DAO for `UserContentProviderBean` rows that returns a raw cursor over all rows, inserts,
 * and updates by primary key.
 */
package com.ixtavan.ei.common.db

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy.IGNORE
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserContentProviderDao {

    @Query("select * from UserContentProviderBean")
    fun query(): Cursor
    /**
     * With IGNORE, a conflicting row is skipped and -1 is returned instead of a row id.
     */
    @Insert(onConflict = IGNORE)
    fun insertUserId(user: UserContentProviderBean): Long
    @Update
    fun update(user: UserContentProviderBean)
}
