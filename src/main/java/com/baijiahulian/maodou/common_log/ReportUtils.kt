/*
 * Sends one event to both ReportConstants.report and LogReporter, tagged with the shared course
 * name. The three overloads differ in what each sink receives. The two-argument one sends only the
 * course to ReportConstants and nothing extra to LogReporter. The onlySelf branch sends the course
 * alone to ReportConstants and the full params to LogReporter. The other paths send the same
 * params to both. Every overload catches any Throwable, so a reporting failure never reaches the
 * caller.
 */
package com.baijiahulian.maodou.common_log

import com.ixtavan.audio.ReportConstants

class ReportUtils {
    companion object {

        /**
         * LogReporter gets only tag and event here; the course value goes to ReportConstants
         * alone.
         */
        fun reportWithSelfServer(tag: String, event: String) {
            try {
                val reportLocalParams: HashMap<String, Any> = hashMapOf()
                reportLocalParams["course"] = LogSelfServerConstant.COURSE_NAME
                ReportConstants.report(event, ReportConstants.toParams(reportLocalParams))
                // This shares the try block with ReportConstants.report, so an exception there
                // skips this log call.
                LogReporter.instance.logEvent(
                    tag, event
                )
            } catch (throwable: Throwable) {

            }
        }

        /**
         * params is changed in place: a missing "course" key is filled in, and the caller's map
         * keeps it afterwards.
         */
        fun reportWithSelfServer(
            tag: String,
            event: String,
            params: HashMap<String, Any>,
            onlySelf: Boolean
        ) {
            try {
                // Example: params {"step":2} with onlySelf true gives LogReporter
                // {"step":2,"course":…} but ReportConstants only {"course":…}.
                if (onlySelf) {
                    val reportLocalParams: HashMap<String, Any> = hashMapOf()
                    reportLocalParams["course"] = LogSelfServerConstant.COURSE_NAME
                    // An existing "course" entry is kept as it is; only a missing key is filled
                    // from COURSE_NAME.
                    if (!params.containsKey("course")) {
                        params["course"] = LogSelfServerConstant.COURSE_NAME
                    }

                    LogReporter.instance.logEvent(
                        tag, event, params
                    )
                    ReportConstants.report(
                        event, ReportConstants.toParams(
                            reportLocalParams
                        )
                    )
                } else {
                    if (!params.containsKey("course")) {
                        params["course"] = LogSelfServerConstant.COURSE_NAME
                    }

                    ReportConstants.report(
                        event, ReportConstants.toParams(
                            params
                        )
                    )
                    LogReporter.instance.logEvent(
                        tag, event, params
                    )
                }
            } catch (throwable: Throwable) {

            }
        }

        /**
         * Behaves like the onlySelf=false path of the four-argument overload, including the
         * in-place "course" fill.
         */
        fun reportWithSelfServer(
            tag: String,
            event: String,
            params: HashMap<String, Any>
        ) {
            try {
                if (!params.containsKey("course")) {
                    params["course"] = LogSelfServerConstant.COURSE_NAME
                }

                ReportConstants.report(
                    event, ReportConstants.toParams(
                        params
                    )
                )
                LogReporter.instance.logEvent(
                    tag, event, params
                )
            } catch (throwable: Throwable) {

            }
        }
    }
}
