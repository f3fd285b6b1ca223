package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * The user's works (WorksApi `v1/user/opus/list`, CourseApi `v1/user/opus/delete`). A user has no
 * works until a test adds them ([add], as the course screens' uploads make them); the list comes in
 * pages of [pageSize], newest first; a delete removes the named works of that user only.
 */
class WorksArea(server: BackendServer) : BackendArea(server) {

    class Work(val id: Int, val title: String, val createTime: String, val videoUrl: String, val coverUrl: String, val duration: Int)

    val works = ConcurrentHashMap<String, CopyOnWriteArrayList<Work>>()
    var pageSize = 12
    private val nextId = AtomicInteger(500)

    fun add(uid: String, title: String, videoUrl: String = "", coverUrl: String = "", duration: Int = 3): Work =
        Work(nextId.incrementAndGet(), title, "2026-01-%02d".format(nextId.get() % 28 + 1), videoUrl, coverUrl, duration)
            .also { works.getOrPut(uid) { CopyOnWriteArrayList() }.add(0, it) }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/user/opus/list" to { request ->
            val uid = request.params["uid"] ?: throw BackendServer.Error("E0001", "no uid")
            val page = (request.params["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
            val list = JSONArray()
            (works[uid] ?: emptyList<Work>()).drop((page - 1) * pageSize).take(pageSize).forEach {
                list.put(JSONObject().put("id", it.id).put("title", it.title).put("createTime", it.createTime)
                    .put("shareUrl", "${server.url}/opus/share/${it.id}")
                    .put("resource", JSONObject().put("videoUrl", it.videoUrl).put("audioUrl", "")
                        .put("coverUrl", it.coverUrl).put("duration", it.duration)))
            }
            JSONObject().put("list", list)
        },
        "/api/feihua/v1/user/opus/delete" to { request ->
            val uid = request.params["uid"] ?: throw BackendServer.Error("E0001", "no uid")
            val ids = (request.params["opusIds"] ?: "").split(',').mapNotNull { it.trim().toIntOrNull() }.toSet()
            if (ids.isEmpty()) throw BackendServer.Error("E0001", "no works named")
            works[uid]?.removeIf { it.id in ids }
            JSONObject()
        },
    )
}
