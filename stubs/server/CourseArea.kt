package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The course part of the backend (the app's CourseApi): a course's lesson list and the state of
 * each entry (verifySession, v1 and v2), attendance, question reports, session results, the
 * teacher video, the user's stones and works; attendance is also taken for the poet area's
 * themes. It starts from the "course" part of stubs/server/data/course_area.json: per course,
 * the entries the server knows with their state (1 open, else locked), name and whether it is the study report; for the v2 list, the abilities
 * the entry checks (verifyList: the sessions it shows, the session to jump to, the best reading
 * score). An entry of a package the
 * server does not list is not returned. A session result scores the entry (or the entry of the
 * session asked) from the reports of its questions (the average of their stones, 1 to 3; 1
 * without any) and opens the next entry.
 * Which questions belong to an entry comes from the course packages (data/course/<name>).
 */
class CourseArea(server: BackendServer, dataFile: File = File("stubs/server/data/course_area.json"),
                 packages: File = File("stubs/server/data/course")) : BackendArea(server) {

    class Report(val uid: String, val sessionId: Int, val questionId: Int, val qTypeId: Int, val stoneVal: Int,
                 val score: Int, val voiceResult: String, val voiceUrl: String)

    class Entry(val id: String, var name: String, var state: Int, var position: Int, val isTest: Boolean, var starVal: Int = 0,
                val verifyList: JSONArray = JSONArray())

    private val data = JSONObject(dataFile.readText()).getJSONObject("course")

    /** Per course id, its entries in list order. */
    val courses = ConcurrentHashMap<Int, MutableList<Entry>>()

    /** Question ids of each entry (course entry id to its questions), from the packages. */
    private val entryQuestions = HashMap<String, Set<Int>>()

    /** The entry each session of the packages belongs to (session id to entry id). */
    private val sessionEntries = HashMap<String, String>()

    val reports = CopyOnWriteArrayList<Report>()
    val attendance = CopyOnWriteArrayList<Pair<String, Int>>()
    val stones = ConcurrentHashMap<String, Int>()
    val opusUploads = ConcurrentHashMap<String, AtomicInteger>()
    val opusReports = CopyOnWriteArrayList<Pair<Int, String>>()
    private val nextOpusId = AtomicInteger(data.optInt("firstOpusId", 9000))

    init {
        val list = data.getJSONObject("courses")
        list.keys().forEach { courseId ->
            val entries = list.getJSONArray(courseId)
            courses[courseId.toInt()] = (0 until entries.length()).map {
                val e = entries.getJSONObject(it)
                Entry(e.getString("id"), e.getString("name"), e.getInt("state"), it, e.optBoolean("isTest"),
                    verifyList = e.optJSONArray("verifyList") ?: JSONArray())
            }.toMutableList()
        }
        packages.listFiles()?.forEach { folder ->
            val courseJson = File(folder, "course.json")
            if (!courseJson.isFile) return@forEach
            val infos = JSONObject(courseJson.readText()).getJSONArray("courses")
            for (i in 0 until infos.length()) {
                val info = infos.getJSONObject(i)
                val ids = HashSet<Int>()
                val sessions = info.getJSONArray("sessions")
                for (s in 0 until sessions.length()) {
                    sessionEntries[sessions.getJSONObject(s).get("id").toString()] = info.get("id").toString()
                    val questions = sessions.getJSONObject(s).getJSONArray("questions")
                    for (k in 0 until questions.length()) ids += questions.getJSONObject(k).getInt("questionId")
                }
                entryQuestions[info.get("id").toString()] = ids
            }
        }
    }

    private fun courseOf(request: BackendServer.Request): MutableList<Entry> {
        val courseId = request.params["courseId"]?.toIntOrNull() ?: throw BackendServer.Error("E0003", "no courseId")
        return courses[courseId] ?: throw BackendServer.Error("E0004", "no course $courseId")
    }

    private fun uid(request: BackendServer.Request) = request.params["uid"] ?: ""

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/course/session/verifySession" to { request ->
            val answer = JSONObject()
            courseOf(request).forEach {
                answer.put(it.id, JSONObject().put("state", it.state).put("position", it.position).put("name", it.name)
                    .put("starVal", it.starVal).put("isTest", it.isTest))
            }
            answer
        },
        "/api/feihua/v2/course/session/verifySession" to { request ->
            val answer = JSONObject()
            courseOf(request).forEach {
                answer.put(it.id, JSONObject().put("state", it.state).put("position", it.position).put("name", it.name)
                    .put("starValue", it.starVal).put("endFlag", if (it.starVal > 0) 1 else 0)
                    .put("isStudyReport", it.isTest).put("greyUser", false).put("verifyList", it.verifyList))
            }
            answer
        },
        "/api/feihua/v2/course/attendanceReport" to { request ->
            // a poet theme of the poet area is a course of its own (its talk)
            val courseId = request.params["courseId"]?.toIntOrNull()
            if (server.area<PoetArea>().themes.none { it.getInt("id") == courseId }) courseOf(request)
            attendance += Pair(uid(request), courseId!!)
            JSONObject()
        },
        "/api/feihua/v1/course/fetchTeacherVideo" to { request ->
            courseOf(request)
            JSONObject().put("videoUrl", data.optJSONObject("teacherVideos")?.optString(request.params["courseId"], "") ?: "")
        },
        "/api/feihua/v1/course/session/report" to { request ->
            val p = request.params
            val stoneVal = p["stoneVal"]?.toIntOrNull() ?: 0
            reports += Report(uid(request), p["sessionId"]?.toIntOrNull() ?: 0, p["questionId"]?.toIntOrNull() ?: 0,
                p["qTypeId"]?.toIntOrNull() ?: 0, stoneVal, p["score"]?.toIntOrNull() ?: 0, p["voiceResult"] ?: "", p["voiceUrl"] ?: "")
            val total = stones.merge(uid(request), stoneVal, Int::plus) ?: stoneVal
            JSONObject().put("stoneVal", total)
        },
        "/api/feihua/v1/course/session/result" to { request -> result(request) },
        "/api/feihua/v1/user/getUserInfo" to { request ->
            JSONObject().put("uid", uid(request)).put("userId", uid(request)).put("stoneVal", stones[uid(request)] ?: 0)
        },
        "/api/feihua/v1/user/opus/hasOpus" to { request ->
            JSONObject().put("hasOpus", if (opusReports.isEmpty() && opusUploads.isEmpty()) 0 else 1).also { uid(request) }
        },
        "/api/feihua/v2/opus/post" to { _ ->
            val id = nextOpusId.incrementAndGet()
            JSONObject().put("opusId", id).put("recordId", id)
        },
        "/api/feihua/v1/user/opus/upload" to { _ ->
            val requestId = UUID.randomUUID().toString()
            opusUploads[requestId] = AtomicInteger()
            JSONObject().put("requestId", requestId)
        },
        // A work is scored on the second poll: 0 (pending) first, then 1 (done).
        "/api/feihua/v1/user/opus/loop" to { request ->
            val polls = opusUploads[request.params["requestId"] ?: ""] ?: throw BackendServer.Error("E0005", "no such upload")
            JSONObject().put("status", if (polls.incrementAndGet() >= 2) 1 else 0)
        },
        "/api/feihua/v1/pub/upload" to { _ -> JSONObject().put("url", "uploads/${UUID.randomUUID()}") },
        "/api/feihua/v2/opus/audio" to { request ->
            opusReports += Pair(request.params["opusId"]?.toIntOrNull() ?: 0, request.params["opusAudio"] ?: "")
            JSONObject()
        },
        "/api/feihua/v2/opus/videoMix" to { request ->
            opusReports += Pair(request.params["opusId"]?.toIntOrNull() ?: 0, request.params["opusVideoMix"] ?: "")
            JSONObject()
        }
    )

    /**
     * Scores the entry (asked by its id, or by the id of one of its sessions, as a work's result
     * screen asks) from its questions' reports, keeps the stars and opens the next entry.
     */
    private fun result(request: BackendServer.Request): JSONObject {
        val asked = request.params["sessionId"] ?: throw BackendServer.Error("E0003", "no sessionId")
        val entryId = if (entryQuestions.containsKey(asked)) asked else sessionEntries[asked] ?: asked
        val uid = uid(request)
        val questions = entryQuestions[entryId] ?: emptySet()
        val stoneVals = reports.filter { it.uid == uid && it.questionId in questions }.map { it.stoneVal }
        val score = if (stoneVals.isEmpty()) 1 else Math.round(stoneVals.average()).toInt().coerceIn(1, 3)
        courses.values.forEach { entries ->
            val index = entries.indexOfFirst { it.id == entryId }
            if (index >= 0) {
                entries[index].starVal = score
                entries.drop(index + 1).firstOrNull { !it.isTest && it.state != 1 }?.state = 1
            }
        }
        return JSONObject().put("score", score).put("opusId", 0).put("recordId", 0).put("poemCards", JSONArray())
    }
}
