package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The course levels (HomeCourseApi): the levels a child can switch between (`v1/course/level/list`,
 * the child's own marked selected), the course introduction of each level
 * (`v2/course/fetchCourseIntroduction`) and switching a child's level (`v1/course/switchCourseLevel`,
 * an unknown level refused), from `stubs/server/data/course_level.json`. A child is at the file's
 * default level until it switches.
 */
class CourseLevelArea(server: BackendServer, dataFile: File = File("stubs/server/data/course_level.json")) : BackendArea(server) {

    private val data = JSONObject(dataFile.readText())
    private val levels = data.getJSONArray("levels")
    private val chosen = ConcurrentHashMap<String, Int>()

    /** The level the child studies at. */
    fun levelOf(uid: String): Int = chosen[uid] ?: data.getInt("defaultLevel")

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0001", "no uid")

    private fun levelList(selected: Int?): JSONObject {
        val list = JSONArray()
        for (i in 0 until levels.length()) {
            val level = JSONObject(levels.getJSONObject(i).toString())
            if (selected != null) level.put("isSelected", level.getInt("id") == selected)
            list.put(level)
        }
        return JSONObject().put("levelList", list)
    }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/course/level/list" to { request -> levelList(levelOf(uid(request))) },
        "/api/feihua/v2/course/fetchCourseIntroduction" to { request -> uid(request); levelList(null) },
        "/api/feihua/v1/course/switchCourseLevel" to { request ->
            val uid = uid(request)
            val level = request.params["courseLevel"]?.toIntOrNull()
            if (level == null || (0 until levels.length()).none { levels.getJSONObject(it).getInt("id") == level }) {
                throw BackendServer.Error("E0003", "no course level ${request.params["courseLevel"]}")
            }
            chosen[uid] = level
            JSONObject()
        },
    )
}
