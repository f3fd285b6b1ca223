/*
 * Room DAO for DynamicResource rows: reads look up one row by typeName, and insert, delete and
 * update each write a single entity.
 */
package com.baijiahulian.maodou.res.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.baijiahulian.maodou.res.bean.DynamicResource

@Dao
interface DynamicResourceDao {

    /**
     * If several rows share typeName, Room maps only the first row the query returns.
     */
    @Query("select * from DynamicResource where typeName= :typeName")
    fun loadResourceByTypeName(typeName: String): DynamicResource

    @Insert
    fun insert(resource: DynamicResource)

    @Delete
    fun delete(resource: DynamicResource)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(resource: DynamicResource)
}
