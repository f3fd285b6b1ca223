package com.ixtavan.audio

import com.bytedance.applog.AppLog
import org.json.JSONObject

/**
 * Events for the Volcengine AppLog (the RN pages' volcNative, popups and screens): an event name
 * with its parameters, if any.
 */
object EventReporter {

    fun report(name: String, params: Map<String, Any?>? = null) {
        if (params == null) AppLog.onEventV3(name) else AppLog.onEventV3(name, JSONObject(params))
    }
}
