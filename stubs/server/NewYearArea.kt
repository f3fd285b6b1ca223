package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The New Year video activity: a work id per user and activity (`v1/activity/videoId`, the same id
 * when asked again), the video and cover the app reports for it once uploaded
 * (`v1/activity/saveVideo`, CourseApi.reportOssActivityResource; an empty field leaves that part as
 * it was), and the user's videos (`v1/activity/videoList`), listing only works with a video,
 * newest first. Reported keys are served as URLs of the object storage ([storageUrl], none until a
 * test sets it).
 */
class NewYearArea(server: BackendServer) : BackendArea(server) {

    class Work(val uid: String, val activityId: Int, val opusId: Int, var videoKey: String = "", var coverKey: String = "", var day: String = "")

    val works = ConcurrentHashMap<Int, Work>()
    var storageUrl = ""
    private val nextId = AtomicInteger(7000)

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/activity/videoId" to { request ->
            val uid = request.params["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0001", "no uid")
            val activityId = request.params["activityId"]?.toIntOrNull() ?: throw BackendServer.Error("E0001", "no activity")
            val work = works.values.firstOrNull { it.uid == uid && it.activityId == activityId }
                ?: Work(uid, activityId, nextId.incrementAndGet()).also { works[it.opusId] = it }
            JSONObject().put("opusId", work.opusId)
        },
        "/api/feihua/v1/activity/saveVideo" to { request ->
            val opusId = request.params["vedioId"]?.toIntOrNull() ?: 0
            val work = works[opusId]?.takeIf { it.uid == request.params["uid"] } ?: throw BackendServer.Error("E0005", "no such work")
            request.params["vedioUrl"]?.takeIf { it.isNotEmpty() }?.let { work.videoKey = it; work.day = "2026-02-%02d".format(opusId % 28 + 1) }
            request.params["firstImgUrl"]?.takeIf { it.isNotEmpty() }?.let { work.coverKey = it }
            JSONObject()
        },
        "/api/feihua/v1/activity/videoList" to { request ->
            val uid = request.params["uid"] ?: ""
            val list = JSONArray()
            works.values.filter { it.uid == uid && it.videoKey.isNotEmpty() }.sortedByDescending { it.opusId }.forEach {
                list.put(JSONObject().put("opusId", it.opusId).put("videoUrl", "$storageUrl/${it.videoKey}")
                    .put("coverUrl", if (it.coverKey.isEmpty()) "" else "$storageUrl/${it.coverKey}").put("createTime", it.day))
            }
            JSONObject().put("list", list)
        },
    )
}
