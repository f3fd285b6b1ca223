package com.baijiahulian.maodou.res.dao

import androidx.room.Dao
import androidx.room.Query
import com.baijiahulian.maodou.res.bean.ResourceType

@Dao
interface ResourceTypeDao {
    @Query("select distinct typeName from table_resource_type")
    fun loadTypeNames(): List<String>

    /**
     * Filters on resourceName, not typeName.
     */
    @Query("select * from table_resource_type where resourceName= :typeName")
    fun loadResourceTypeInfo(typeName: String): ResourceType

    /**
     * Without ORDER BY, which matching row supplies fileName is unspecified.
     */
    @Query("select fileName from table_resource_type where resourceName= :typeName limit 1")
    fun loadResourceFileName(typeName: String): String
}
