/*
 * Sends an analytics event through ReportConstants with a single "course" parameter set to the
 * given value.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.audio.ReportConstants

object GrowingIOUtil {
    /**
     * 上报事件，value 作为 course 参数
     */
    fun report(eventName: String, value: String) {
        val params = ReportConstants.toParams(HashMap<String, String>().apply {
            put("course", value)
        })
        ReportConstants.report(eventName, params)
    }
}
