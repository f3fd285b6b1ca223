/*
 * Sends analytics events to GrowingIO and logs each one through XLog first. Callers either turn a
 * map into a JSONObject with createJSONObject (or its aliases buildParams and toParams) and pass
 * it to report, or call reportBlockMonitor, which fills nine fixed keys and reports them under
 * "block_monitor". reportEvent and track only forward to report. No state is kept between calls.
 */
package com.ixtavan.audio

import com.ixtavan.ei.common.utils.XLog
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONObject

class ReportConstants {
    companion object {

        fun createJSONObject(keyAndValue: Map<String, Any>): JSONObject {

            var json = JSONObject()
            for ((k, v) in keyAndValue.entries) {
                // Map keys are unique, so each entry becomes exactly one JSON field; a non-finite
                // number value makes put throw JSONException.
                json.put(k, v)
            }
            return json
        }

        fun report(event:String, json:JSONObject?){
            XLog.instance.debug("Report===>", "event : $event  json : ${json?.toString()}")
            // A null json uses the one-argument track, so the event goes out with no properties;
            // an empty map still gives an empty JSONObject and takes the two-argument path.
            if (json == null) {
                GrowingIO.getInstance().track(event)
            } else {
                GrowingIO.getInstance().track(event, json)
            }
        }

        fun report(event:String){
            report(event, null)
        }

        fun reportEvent(event: String, json: JSONObject? = null) = report(event, json)

        fun track(event: String, json: JSONObject?) = report(event, json)

        fun buildParams(keyAndValue: Map<String, Any>): JSONObject = createJSONObject(keyAndValue)

        fun toParams(keyAndValue: Map<String, Any>): JSONObject = createJSONObject(keyAndValue)

        /** An error on a course page, as a block_monitor report: the course, the page, the session and what went wrong. */
        fun reportError(course: String, pageId: String, sessionId: String = "", message: String = "") =
            reportBlockMonitor(course, segment = pageId, error = message, condition = sessionId)


        fun reportBlockMonitor(course:String = "",
                               segment:String = "",
                               subject_type:String = "",
                               subject_number:Int = 0,
                               resource_name:String = "",
                               definition:String = "",
                               error:String = "",
                               condition:String = "",
                               function:String = "" ) {
            // All nine keys are always written, so blank arguments still appear. For example,
            // reportError("c1", "p2") sends segment "p2", error "", condition "" and
            // subject_number 0.
            var map:MutableMap<String, Any> = HashMap<String, Any>()
            map["course"] = course
            map["segment"] = segment
            map["subject_type"] = subject_type
            map["subject_number"] = subject_number
            map["resource_name"] = resource_name
            map["definition"] = definition
            map["error"] = error
            map["condition"] = condition
            map["function"] = function
            report("block_monitor", createJSONObject(map))
        }
    }
}
