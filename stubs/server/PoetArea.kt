package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The AI poet chat's endpoints (HomeCourseApi v1/ai/poet/List and courseList) from
 * stubs/server/data/poet.json, and a file server beside them for each theme's course package (a
 * zip packed on request from the theme: a folder holding course.json, with the talk session, and
 * filelist.json). A theme marked vip is listed as locked (status 2) unless the user is paid:
 * markPaid, or a paid order of the user in the pay area. A test can make the file server fail a
 * theme's package (failPackage) or the whole server go down (stopFiles).
 */
class PoetArea(server: BackendServer, dataFile: File = File("stubs/server/data/poet.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    val poets: List<JSONObject> = data.getJSONArray("poets").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
    val themes: List<JSONObject> = data.getJSONArray("themes").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }

    val paidUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Theme ids whose package the file server answers with 404. */
    val failingPackages: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** Paths the file server was asked for, in order. */
    val fileRequests = CopyOnWriteArrayList<String>()

    fun markPaid(uid: String) {
        paidUsers += uid
    }

    fun failPackage(themeId: Long) {
        failingPackages += themeId
    }

    private fun hasRights(uid: String) = uid in paidUsers || server.area<PayArea>().hasPaidOrder(uid)

    private val files: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/poet/") { exchange ->
            exchange.use {
                val path = it.requestURI.path
                fileRequests += path
                val id = path.substringAfterLast('/').substringBefore('.').toLongOrNull()
                val bytes = if (path.startsWith("/poet/anim/")) {
                    poets.firstOrNull { p -> p.getLong("poetId") == id }?.let { p -> animPackage(p) } ?: ByteArray(0)
                } else {
                    val theme = themes.firstOrNull { t -> t.getLong("id") == id }
                    if (theme == null || id in failingPackages) ByteArray(0) else coursePackage(theme)
                }
                it.responseHeaders.add("Content-Type", "application/zip")
                it.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) it.responseBody.write(bytes)
            }
        }
        start()
    }

    val filesUrl: String get() = "http://127.0.0.1:${files.address.port}"

    fun stopFiles() = files.stop(0)

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/ai/poet/List" to { request ->
            uid(request)
            JSONObject().put("poets", JSONArray(poets.map { poet(it) }))
        },
        "/api/feihua/v1/ai/poet/courseList" to { request ->
            val uid = uid(request)
            val poetId = request.params["poetId"]?.toLongOrNull() ?: throw BackendServer.Error("E0003", "no poetId")
            val paid = hasRights(uid)
            JSONObject().put("items", JSONArray(themes.filter { it.getLong("poetId") == poetId }.map { theme(it, paid) }))
        },
    )

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"] ?: throw BackendServer.Error("E0001", "no uid")

    private fun poet(p: JSONObject): JSONObject = JSONObject()
        .put("poetId", p.getLong("poetId")).put("name", p.getString("name"))
        .put("packageName", "ai_poet_${p.getLong("poetId")}").put("index", p.getString("index"))
        .put("status", p.getInt("status")).put("version", p.getLong("version"))
        .put("picUrl", "$filesUrl/poet/pic/${p.getLong("poetId")}.png")
        .put("imageUrl", "$filesUrl/poet/bg/${p.getLong("poetId")}.png")
        .put("coverUrl", "$filesUrl/poet/cover/${p.getLong("poetId")}.png")
        .put("resourceUrl", "$filesUrl/poet/anim/${p.getLong("poetId")}.zip")

    private fun theme(t: JSONObject, paid: Boolean): JSONObject = JSONObject()
        .put("id", t.getLong("id")).put("name", t.getString("name")).put("poemName", t.getString("poemName"))
        .put("status", if (!t.getBoolean("vip") || paid) 1 else 2)
        .put("packageName", "ai_poet_course_${t.getLong("id")}").put("version", t.getLong("version"))
        .put("resourceUrl", "$filesUrl/poet/course/${t.getLong("id")}.zip")
        .put("coursePicUrl", "$filesUrl/poet/pic/${t.getLong("poetId")}.png")

    /** The poet's animation resource: config.json naming the breathing animation (an empty Lottie scene) and its image folder. */
    fun animPackage(p: JSONObject): ByteArray {
        val config = JSONObject().put("animMap", JSONObject().put("[[breath]]",
            JSONObject().put("jsonPath", "breath/data.json").put("imagesPath", "breath/images")))
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun entry(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            entry("config.json", config.toString())
            entry("breath/data.json", """{"v":"5.5.2","fr":25,"ip":0,"op":25,"w":100,"h":100,"nm":"${p.getString("name")}","layers":[]}""")
            zip.putNextEntry(ZipEntry("breath/images/")); zip.closeEntry()
        }
        return out.toByteArray()
    }

    /** The theme's course package: one talk session (type 27) in a course of type 39. */
    fun coursePackage(t: JSONObject): ByteArray {
        val id = t.getLong("id")
        val course = JSONObject().put("courseId", id).put("title", t.getString("name")).put(
            "courses", JSONArray().put(
                JSONObject().put("id", id).put("name", t.getString("name")).put("courseType", 39).put(
                    "sessions", JSONArray().put(JSONObject().put("id", id * 10).put("courseId", id).put("type", 27).put("name", t.getString("poemName")))
                )
            )
        )
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            fun entry(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            entry("ai_poet_course_$id/course.json", course.toString())
            entry("ai_poet_course_$id/filelist.json", JSONObject().put("files", JSONArray()).toString())
        }
        return out.toByteArray()
    }
}
