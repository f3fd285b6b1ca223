/*
 * Holds one process-wide, mutable course name that the report helpers attach to events.
 */
package com.baijiahulian.maodou.common_log

class LogSelfServerConstant {
    companion object {
        var COURSE_NAME: String = ""
    }
}
