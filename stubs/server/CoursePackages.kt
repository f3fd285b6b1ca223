package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Stand-in for the file host the course packages are downloaded from, on 127.0.0.1 (ephemeral
 * port): GET /course/<name>.zip packs the package folder stubs/server/data/course/<name>
 * (course.json and res/) into <name>/course.json, <name>/filelist.json (each top entry of res
 * with its uuid, the file name of a file or folder, and the MD5 of a file) and <name>/res/...;
 * a package that is not there answers 404. GET /course/<name>/course.json answers the package's
 * course.json alone (the first-login guide course the app downloads as one file).
 */
class CoursePackages(private val dataDir: File = File("stubs/server/data/course")) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Downloads per package name. */
    val downloads = ConcurrentHashMap<String, Int>()

    init {
        server.createContext("/course/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): CoursePackages = apply { server.start() }

    fun stop() = server.stop(0)

    fun packageUrl(name: String) = "$url/course/$name.zip"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/course/")
        val name = path.removeSuffix(".zip").removeSuffix("/course.json")
        val folder = File(dataDir, name)
        if (exchange.requestMethod != "GET" || name.contains("/") || name.contains("..") ||
            !File(folder, "course.json").isFile
        ) {
            val text = "no course package $name".toByteArray()
            exchange.sendResponseHeaders(404, text.size.toLong())
            exchange.responseBody.write(text)
            return
        }
        downloads.merge(name, 1, Int::plus)
        val bytes = if (path.endsWith("/course.json")) File(folder, "course.json").readBytes() else pack(name, folder)
        exchange.responseHeaders.add("Content-Type", if (path.endsWith("/course.json")) "application/json" else "application/zip")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun pack(name: String, folder: File): ByteArray {
        val res = File(folder, "res")
        val entries = res.listFiles()?.sortedBy { it.name } ?: emptyList()
        val files = JSONArray()
        entries.forEach { file ->
            files.put(JSONObject().put("uuid", file.nameWithoutExtension).put("name", file.name)
                .put("fileName", "res/${file.name}").put("url", "res/${file.name}")
                .put("md5", if (file.isFile) md5(file.readBytes()) else ""))
        }
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { out ->
            fun add(entry: String, bytes: ByteArray) {
                out.putNextEntry(ZipEntry("$name/$entry"))
                out.write(bytes)
                out.closeEntry()
            }
            add("course.json", File(folder, "course.json").readBytes())
            add("filelist.json", JSONObject().put("files", files).toString().toByteArray())
            res.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach {
                add("res/" + it.relativeTo(res).invariantSeparatorsPath, it.readBytes())
            }
        }
        return zip.toByteArray()
    }

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
