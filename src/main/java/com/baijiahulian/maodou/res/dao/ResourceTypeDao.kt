/*
 * Read-only Room queries over ResourceType: every distinct type name, the row for one typeName,
 * and one of its file names.
 */
package com.baijiahulian.maodou.res.dao

import androidx.room.Dao
import androidx.room.Query
import com.baijiahulian.maodou.res.bean.ResourceType

@Dao
interface ResourceTypeDao {
    @Query("select distinct typeName from ResourceType")
    fun loadTypeNames(): List<String>

    @Query("select * from ResourceType where typeName= :typeName")
    fun loadResourceTypeInfo(typeName: String): ResourceType

    /**
     * Without an order by clause, limit 1 returns whichever matching row SQLite yields first.
     */
    @Query("select fileName from ResourceType where typeName= :typeName limit 1")
    fun loadResourceFileName(typeName: String): String
}
