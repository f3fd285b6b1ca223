package stubs.server

import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's own log server: the log files XLog uploads through Logan (the day's file as the body,
 * the date and the sender's ids as parameters), the single reports of LogApi, its log settings and
 * the route popups' event reports (CourseApi.reportEvent). Every upload and report is kept, in the
 * order it came.
 */
class LogArea(server: BackendServer) : BackendArea(server) {

    class Upload(val fileDate: String, val deviceId: String, val unionId: String, val appVersion: String, val text: String)

    val uploads = CopyOnWriteArrayList<Upload>()

    val reports = CopyOnWriteArrayList<Pair<String, String>>()

    class EventReport(val uid: String, val eventId: Int, val eventName: String, val content: JSONObject)

    val eventReports = CopyOnWriteArrayList<EventReport>()

    /** Whether the log switch is offered to the user (1) or not (0). */
    @Volatile
    var logReportFlag = 0

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/logan/upload.json" to { request ->
            val date = request.params["fileDate"].orEmpty()
            val device = request.params["deviceId"].orEmpty()
            if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(date) || device.isEmpty()) {
                throw BackendServer.Error("E0001", "fileDate and deviceId needed")
            }
            uploads += Upload(date, device, request.params["unionId"].orEmpty(), request.params["appVersion"].orEmpty(), request.body)
            JSONObject().put("fileDate", date).put("size", request.body.toByteArray().size)
        },
        "/log/data.json" to { request ->
            reports += request.params["msg"].orEmpty() to request.params["params"].orEmpty()
            null
        },
        "/api/feihua/v1/event/report" to { request ->
            eventReports += EventReport(
                request.params["uid"].orEmpty(), request.params["eventId"]?.toIntOrNull() ?: 0,
                request.params["eventName"].orEmpty(), JSONObject(request.params["content"] ?: "{}")
            )
            JSONObject()
        },
        "/api/feihua/v1/log/config" to { _ -> JSONObject().put("logReportFlag", logReportFlag) },
    )
}
