package com.baijiahulian.maodou.res.database

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the store of the app's resource records (resource type to folder and version). The
 * records are kept as preferences: the Room ResourceDatabase and its DAOs are not in this build.
 */
class ResDatabaseManager {
    var records: SharedPreferences? = null
        private set

    fun initDatabase(context: Context?) {
        records = context?.getSharedPreferences("res_database", Context.MODE_PRIVATE)
    }

    companion object {
        val instance: ResDatabaseManager by lazy { ResDatabaseManager() }
    }
}
