/*
 * Keeps app-wide settings in a companion object backed by a private SharedPreferences file. The
 * `openAllCourse` and `environment` setters persist their values, and the getters read them back
 * from storage depending on `AppConfig.getEnvironment()`, not from the backing field. The other
 * flags live only in memory and reset when the process restarts.
 */
package com.ixtavan.ei.common.config

import android.content.Context
import android.content.SharedPreferences

class AppConfigManager {

    companion object {
        /**
         * Created on first access to the companion, so `AppConfig.getApplication()` must already
         * return the application by then.
         */
        private val sp: SharedPreferences =
            AppConfig.getApplication()
                .getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
        fun getSp(): SharedPreferences = sp
        val openAllKey = "open_all"
        val environmentKey = "environment"
        var openAllCourse = false
            set(value) {
                field = value
                // `apply()` commits to disk asynchronously, but the getter sees the new value at
                // once through the in-memory cache.
                sp.edit().putBoolean(openAllKey, value).apply()
            }
            // Only the known environments read the stored flag; any other one is closed
            get() = when (AppConfig.getEnvironment()) {
                0 -> {
                    sp.getBoolean(openAllKey, false)
                }
                1 -> {
                    sp.getBoolean(openAllKey, false)
                }
                2 -> {
                    sp.getBoolean(openAllKey, false)
                }
                else -> {
                    false
                }
            }
        var environment: Int = 0
            set(value) {
                field = value
                sp.edit().putInt(environmentKey, value).apply()
            }
            // A known environment falls back to itself when nothing is stored
            get() = when (AppConfig.getEnvironment()) {
                0 -> {
                    sp.getInt(environmentKey, 0)
                }
                1 -> {
                    sp.getInt(environmentKey, 1)
                }
                2 -> {
                    sp.getInt(environmentKey, 2)
                }
                else -> {
                    // For example, environment 5 always yields 3, whatever value is stored.
                    3
                }
            }
        /**
         * Never persisted.
         */
        var isAudit = false
        var openVisitor = false
        var isShowHWLogin = false
        var marketList: List<String>? = emptyList()
    }
}
