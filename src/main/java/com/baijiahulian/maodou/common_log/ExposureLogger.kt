package com.baijiahulian.maodou.common_log

import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.utils.XLog

/**
 * Logs that something was shown to the user (an exposure) and reports it as an event, with the
 * current course.
 */
object ExposureLogger {
    fun log(tag: String, event: String) {
        XLog.i(tag, "exposure $event")
        ReportConstants.report(event, ReportConstants.createJSONObject(mapOf("course" to LogSelfServerConstant.COURSE_NAME)))
    }
}
