package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The home's side of the backend: the app config (the upgrade offer for the version that asks,
 * and the popups the server wants shown, by scene), the popup click reports and the page views
 * the app reports to its reporting host (a test points that host here). Starts from
 * stubs/server/data/home.json; a test may change the popups or the latest version.
 * Also the course map home (v2/v3 course/home) and its home info (v4/v5 course/homeInfo): a week
 * is open when the data file makes it free, the user has paid (markPaid, or a paid order in the
 * pay area) or a test unlocked it (unlockWeek); in an open week a course opens once the one
 * before it is finished (finish). An unpaid user gets the buy entry and the unlock popups of the
 * data file.
 */
class HomeArea(server: BackendServer) : BackendArea(server) {
    private val data = JSONObject(File("stubs/server/data/home.json").readText())

    /** The version on offer: versionCode, versionName, title, content, apkUrl, forceBelow. */
    var latestVersion: JSONObject = data.getJSONObject("latestVersion")

    /** Scene name to popup; every config answer carries them. */
    val popWindows: MutableMap<String, JSONObject> = data.getJSONObject("popWindows").let { pops ->
        ConcurrentHashMap(pops.keys().asSequence().associateWith { pops.getJSONObject(it) })
    }

    /** The page views reported to the reporting host, as "eventType:msg:contentData". */
    val uvReports = CopyOnWriteArrayList<String>()

    /** The popup clicks reported, as "uid:popId:activityId". */
    val popReports = CopyOnWriteArrayList<String>()

    private val courseMap = data.getJSONObject("courseMap")
    private val homeInfo = data.getJSONObject("homeInfo")
    private val paidUsers = ConcurrentHashMap.newKeySet<String>()
    private val unlockedWeeks = ConcurrentHashMap<String, MutableSet<Int>>()
    private val finishedCourses = ConcurrentHashMap<String, MutableSet<Int>>()

    /** The host the course packages of the map are downloaded from. */
    val packages: CoursePackages by lazy { CoursePackages().start() }

    /** The poem-card red dot clicks, by uid. */
    val cardDotClicks = CopyOnWriteArrayList<String>()

    fun markPaid(uid: String) {
        paidUsers += uid
    }

    /** Paid by markPaid or by a paid order of the user (the pay area's order book). */
    private fun isPaid(uid: String) = uid in paidUsers || server.area<PayArea>().hasPaidOrder(uid)

    fun unlockWeek(uid: String, weekId: Int) {
        unlockedWeeks.getOrPut(uid) { ConcurrentHashMap.newKeySet() } += weekId
    }

    fun finish(uid: String, courseId: Int) {
        finishedCourses.getOrPut(uid) { ConcurrentHashMap.newKeySet() } += courseId
    }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v2/course/home" to { request -> homeCourseFor(request.params["uid"] ?: "") },
        "/api/feihua/v3/course/home" to { request -> homeCourseFor(request.params["uid"] ?: "") },
        "/api/feihua/v4/course/homeInfo" to { request -> homeInfoFor(request.params["uid"] ?: "") },
        "/api/feihua/v5/course/homeInfo" to { request -> homeInfoFor(request.params["uid"] ?: "") },
        "/api/feihua/v1/course/searchPoem" to { request ->
            searchFor(request.params["searchContent"] ?: "", request.params["uid"] ?: "")
        },
        "/api/feihua/v1/user/cards/redDot/click" to { request ->
            cardDotClicks += request.params["uid"] ?: ""
            JSONObject()
        },
        "/api/feihua/v1/config/appConfig" to { request -> configFor(request) },
        // the apk of the version on offer, which the upgrade dialog downloads: a placeholder naming it
        latestVersion.getString("apkUrl") to { _ -> BackendServer.Page("maodou ${latestVersion.getString("versionName")}") },
        "/log/reportPoint.json" to { request ->
            uvReports += listOf("eventType", "msg", "contentData").joinToString(":") { request.params[it] ?: "" }
            JSONObject()
        },
        "/api/feihua/v1/pop/report" to { request ->
            popReports += listOf("uid", "popId", "activityId").joinToString(":") { request.params[it] ?: "" }
            JSONObject()
        }
    )

    /**
     * An app older than the latest version is offered it (updateType 1); one older than
     * forceBelow must take it (type 1, no way past the dialog). The apk's path is on this server.
     */
    private fun configFor(request: BackendServer.Request): JSONObject {
        val version = request.params["appVerint"]?.toIntOrNull() ?: 0
        val latest = latestVersion
        val behind = version in 1 until latest.getInt("versionCode")
        val offer = JSONObject()
            .put("versionName", latest.getString("versionName"))
            .put("title", latest.getString("title"))
            .put("content", latest.getString("content"))
            .put("apkUrl", server.url + latest.getString("apkUrl"))
            .put("needUpdate", if (behind) 1 else 0)
            .put("updateType", if (behind) 1 else 0)
            .put("type", if (behind && version < latest.getInt("forceBelow")) 1 else 0)
        val pops = JSONObject()
        popWindows.forEach { (scene, pop) -> pops.put(scene, pop) }
        return JSONObject().put("data", offer).put("popWindows", pops)
    }

    /**
     * The weeks with their state for this user. The current course is the first open course the
     * user has not finished; the package url is the course package host's path on this server.
     */
    private fun homeCourseFor(uid: String): JSONObject {
        val finished = finishedCourses[uid] ?: emptySet<Int>()
        val weeks = JSONArray()
        var previousFinished = true
        var current = 0
        val dataWeeks = courseMap.getJSONArray("weeks")
        for (w in 0 until dataWeeks.length()) {
            val week = dataWeeks.getJSONObject(w)
            val open = week.getBoolean("free") || isPaid(uid) ||
                week.getInt("weekId") in (unlockedWeeks[uid] ?: emptySet<Int>())
            val courses = JSONArray()
            val dataCourses = week.getJSONArray("courses")
            for (c in 0 until dataCourses.length()) {
                val course = dataCourses.getJSONObject(c)
                val id = course.getInt("courseId")
                val courseOpen = open && previousFinished
                if (courseOpen && id !in finished && current == 0) current = id
                previousFinished = id in finished
                courses.put(JSONObject()
                    .put("courseId", id)
                    .put("courseWeekId", week.getInt("weekId"))
                    .put("courseTitle", course.getString("courseTitle"))
                    .put("courseName", course.getString("courseTitle"))
                    .put("trySeeState", if (courseOpen) 1 else 0)
                    .put("courseSessionName", course.getString("courseSessionName"))
                    .put("courseVersion", course.getLong("courseVersion"))
                    .put("courseUrl", packages.packageUrl(course.getString("package")))
                    .put("resourceUrl", packages.packageUrl(course.getString("package")))
                    .put("voiceIndex", course.getInt("voiceIndex"))
                    .put("status", if (courseOpen) 1 else 0)
                    .put("progress", if (id in finished) 100 else 0))
            }
            weeks.put(JSONObject()
                .put("weekId", week.getInt("weekId"))
                .put("title", week.getString("title"))
                .put("time", week.getString("time"))
                .put("weekType", week.getInt("weekType"))
                .put("status", if (open) 1 else 0)
                .put("unlockState", if (open) 1 else 0)
                .put("courseInfoList", courses))
        }
        return JSONObject()
            .put("currentCourseId", current)
            .put("homePageTheme", 0)
            .put("campType", 0)
            .put("weekInfoList", weeks)
            .put("voiceList", courseMap.getJSONArray("voiceList"))
    }

    /** The buy entry and the unlock popups for an unpaid user; nothing to buy once paid. */
    private fun homeInfoFor(uid: String): JSONObject {
        val paid = isPaid(uid)
        val dialogs = JSONArray()
        if (!paid) {
            val dataDialogs = homeInfo.getJSONArray("dialogs")
            for (i in 0 until dataDialogs.length()) {
                val dialog = JSONObject(dataDialogs.getJSONObject(i).toString())
                dialog.optString("buyUrl").takeIf { it.startsWith("/") }?.let { dialog.put("buyUrl", server.url + it) }
                dialogs.put(dialog)
            }
        }
        return JSONObject()
            .put("canBuyInfo", JSONObject()
                .put("canBuy", if (paid) 0 else 1)
                .put("buyUrl", server.url + homeInfo.getString("buyUrl"))
                .put("addTeacherInfo", JSONObject().put("visible", 0)))
            .put("dialogInfo", dialogs)
            .put("vipState", if (paid) 1 else 0)
            .put("courseLevel", homeInfo.getInt("courseLevel"))
            .put("courseInformationStatus", 1)
    }

    /**
     * The courses whose title, dynasty or author holds the search text; one the user may open now
     * (as the home computes it) is learnable.
     */
    private fun searchFor(text: String, uid: String): JSONObject {
        val open = mutableSetOf<Int>()
        val weeks = homeCourseFor(uid).getJSONArray("weekInfoList")
        for (w in 0 until weeks.length()) {
            val courses = weeks.getJSONObject(w).getJSONArray("courseInfoList")
            for (c in 0 until courses.length()) {
                courses.getJSONObject(c).takeIf { it.getInt("status") == 1 }?.let { open += it.getInt("courseId") }
            }
        }
        val list = JSONArray()
        val dataWeeks = courseMap.getJSONArray("weeks")
        for (w in 0 until dataWeeks.length()) {
            val courses = dataWeeks.getJSONObject(w).getJSONArray("courses")
            for (c in 0 until courses.length()) {
                val course = courses.getJSONObject(c)
                val fields = listOf("courseTitle", "dynasty", "author").map { course.getString(it) }
                if (text.isEmpty() || fields.none { it.contains(text) }) continue
                list.put(JSONObject()
                    .put("courseId", course.getInt("courseId"))
                    .put("poemName", course.getString("courseTitle"))
                    .put("dynasty", course.getString("dynasty"))
                    .put("author", course.getString("author"))
                    .put("type", 1)
                    .put("canLearn", if (course.getInt("courseId") in open) 1 else 0))
            }
        }
        return JSONObject().put("list", list)
    }
}
