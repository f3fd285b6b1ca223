package com.baijiahulian.maodou.common_log

import com.ixtavan.ei.common.utils.XLog

/**
 * Reports events to the app's own log server: each event goes into the app log (XLog, kept in
 * files by Logan), which is uploaded to that server.
 */
class LogReporter {
    fun logEvent(tag: String, event: String) {
        XLog.info(tag, "event $event")
    }

    fun logEvent(tag: String, event: String, params: Map<String, Any>) {
        XLog.info(tag, "event $event $params")
    }

    companion object {
        val instance: LogReporter by lazy { LogReporter() }
    }
}
