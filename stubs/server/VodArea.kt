package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The VOD side of the backend: play auths of the videos in stubs/server/data/vod.json
 * (`v1/course/session/vodAuth`: a new auth per request naming the video, kept in [auths]; an
 * unknown video is refused with E0005), and the trial courses a server route opens
 * (`/trysee/<courseId>.json`: a course model whose first session plays the trial video, by its VOD
 * id when it has one, else by URL on this server).
 */
class VodArea(server: BackendServer, dataFile: File = File("stubs/server/data/vod.json")) : BackendArea(server) {

    private val data = JSONObject(dataFile.readText())

    /** Play auth to video id, each one issued. */
    val auths = ConcurrentHashMap<String, String>()
    private val issued = AtomicInteger()

    fun trialUrl(courseId: Int) = "${server.url}/trysee/$courseId.json"

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf<String, (BackendServer.Request) -> Any?>(
        "/api/feihua/v1/course/session/vodAuth" to { request ->
            val videoId = request.params["aliVideoId"] ?: ""
            if (!data.getJSONObject("videos").has(videoId)) throw BackendServer.Error("E0005", "no video $videoId")
            val auth = Base64.getEncoder().encodeToString("$videoId|${issued.incrementAndGet()}".toByteArray())
            auths[auth] = videoId
            JSONObject().put("playAuth", auth)
        },
    ) + data.getJSONObject("trials").keys().asSequence().associate { courseId ->
        "/trysee/$courseId.json" to { _: BackendServer.Request ->
            val trial = data.getJSONObject("trials").getJSONObject(courseId)
            val session = JSONObject().put("id", 1).put("courseId", courseId.toInt()).put("name", trial.getString("title"))
                .put("videoInfo", JSONObject().put("mainVideoUrl", server.url + trial.getString("url")).put("vodId", trial.getString("vodId")))
            val course = JSONObject().put("id", courseId.toInt()).put("name", trial.getString("title")).put("sessions", JSONArray().put(session))
            BackendServer.Bare(JSONObject().put("courseId", courseId.toInt()).put("title", trial.getString("title")).put("courses", JSONArray().put(course)))
        }
    }
}
