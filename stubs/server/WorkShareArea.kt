package stubs.server

import org.json.JSONObject

/**
 * The share page of a recorded work (CourseApi `v2/course/shareDetail?id=`), which the work result
 * pages share to WeChat: a work is known once its audio has been reported (`v2/opus/audio`, kept by
 * [CourseArea]); its page names the work, its cover comes from the share media server ([ShareArea])
 * and its link is the work's page on this server. An id with no reported work is refused (E0001).
 */
class WorkShareArea(server: BackendServer) : BackendArea(server) {

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v2/course/shareDetail" to { request ->
            val id = request.params["id"]?.toIntOrNull() ?: 0
            val audio = server.area<CourseArea>().opusReports.lastOrNull { it.first == id }?.second
                ?: throw BackendServer.Error("E0001", "no work $id")
            JSONObject()
                .put("title", "我的朗读作品 #$id")
                .put("desc", audio.substringAfterLast('/'))
                .put("imageUrl", server.area<ShareArea>().picture("work", id))
                .put("url", "${server.url}/opus/share/$id")
        },
    )
}
