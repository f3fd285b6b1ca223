/*
 * Turns an optional map into a JSONObject, debug-logs the event, then sends it through
 * AppLog.onEventV3, passing params only when a map was given.
 */
package com.ixtavan.ei

import com.ixtavan.ei.common.utils.XLog
import com.bytedance.applog.AppLog
import org.json.JSONObject

object VolcReportConstants {
    fun createJSONObject(keyAndValue: Map<String, Any>): JSONObject = JSONObject().apply {
        keyAndValue.forEach {
            put(it.key, it.value)
        }
    }

    fun report(event: String, statsMap: Map<String, Any>? = null) {
        val json = statsMap?.let { createJSONObject(it) }
        XLog.debug("Report===>", "event : $event" + "  json : ${json?.toString()}")
        // An empty map still sends an empty JSON object; only a null map leaves out the params
        // argument.
        if (json == null) {
            AppLog.onEventV3(event)
        } else {
            AppLog.onEventV3(event, json)
        }
    }

    fun report(event: String) {
        report(event, null)
    }
}
