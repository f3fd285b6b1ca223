package stubs.server

import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The study reports (CourseApi `v2/course/learnReport`, `v2/course/reportId`, `v1/coupon/obtainCoupon`)
 * and the report page of the web host (`/studyreport`, which the app finds through the setting
 * `maodou.webUrl`). A course has a report once the user finished it ([finish], as the course
 * screens' last entry does); before that both endpoints refuse (E0003). Asking for the report makes
 * it (one id per user and course). The first course a user finishes is the experience course: the
 * first time its report is asked for, the answer wants the popup of stubs/server/data/study_report.json
 * shown first (isNeedPop, the popup in the envelope's w), once per user. Coupons obtained are kept.
 */
class StudyReportArea(server: BackendServer, dataFile: File = File("stubs/server/data/study_report.json")) : BackendArea(server) {

    private val data = JSONObject(dataFile.readText())

    /** The courses each user finished, in the order finished. */
    val finished = ConcurrentHashMap<String, CopyOnWriteArrayList<Int>>()

    /** Report id to (uid, course id). */
    val reports = ConcurrentHashMap<Int, Pair<String, Int>>()
    private val nextReport = AtomicInteger(8000)
    private val popShown = ConcurrentHashMap.newKeySet<String>()

    /** Users and the coupons they obtained. */
    val coupons = ConcurrentHashMap<String, AtomicInteger>()

    fun finish(uid: String, courseId: Int) {
        finished.getOrPut(uid) { CopyOnWriteArrayList() }.addIfAbsent(courseId)
    }

    private fun reportOf(request: BackendServer.Request): Pair<String, Int> {
        val uid = request.params["uid"] ?: throw BackendServer.Error("E0001", "no uid")
        val courseId = request.params["courseId"]?.toIntOrNull() ?: throw BackendServer.Error("E0001", "no courseId")
        if (finished[uid]?.contains(courseId) != true) throw BackendServer.Error("E0003", "course $courseId not finished")
        return uid to courseId
    }

    private fun idOf(report: Pair<String, Int>): Int = synchronized(reports) {
        reports.entries.firstOrNull { it.value == report }?.key
            ?: nextReport.incrementAndGet().also { reports[it] = report }
    }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v2/course/learnReport" to { request ->
            val report = reportOf(request)
            val id = idOf(report)
            val (uid, courseId) = report
            val first = finished[uid]!!.first()
            val needPop = courseId == first && popShown.add(uid)
            val body = JSONObject().put("reportUrl", "/studyreport?reportId=$id")
                .put("isNeedPop", needPop).put("firstFinishedCourseId", first)
            val envelope = JSONObject().put("code", "0").put("msg", "").put("data", body)
            if (needPop) {
                val pop = JSONObject(data.getJSONObject("experiencePop").toString())
                envelope.put("w", pop.put("imgUrl", server.url + pop.getString("imgUrl")))
            }
            BackendServer.Bare(envelope)
        },
        "/api/feihua/v2/course/reportId" to { request ->
            JSONObject().put("reportId", idOf(reportOf(request)))
        },
        "/api/feihua/v1/coupon/obtainCoupon" to { request ->
            val uid = request.params["uid"] ?: throw BackendServer.Error("E0001", "no uid")
            coupons.getOrPut(uid) { AtomicInteger() }.incrementAndGet()
            null
        },
        "/studyreport" to { request ->
            val report = request.params["reportId"]?.toIntOrNull()?.let { reports[it] }
            val title = report?.let { data.getJSONObject("courses").optString(it.second.toString(), "课程 ${it.second}") }
            BackendServer.Page(
                if (report == null) "<html><body><h1>没有这份学习报告</h1></body></html>"
                else "<html><head><title>学习报告</title></head><body><h1>$title 学习报告</h1>" +
                    "<p>${request.params["sessionName"] ?: ""}</p></body></html>"
            )
        },
    )
}
