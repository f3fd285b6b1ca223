package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for what the extern ("light experience") course talks to, on 127.0.0.1 (ephemeral
 * port):
 * - the course packages: GET /course/<name>.zip packs the package folder of the data directory
 *   (stubs/server/data/<name>: course.json and res/) into <name>/course.json,
 *   <name>/filelist.json (every res file with its uuid, the file name, and its MD5) and
 *   <name>/res/...;
 * - the backend calls of the module: the OSS token (GET /api/example/v2/oss/token) hands out a new
 *   temporary key each time, the VOD play auth (GET /api/feihua/v1/course/session/vodAuth)
 *   answers from "videos" in <data>/extern_backend.json (none: play by URL), the opus report (POST
 *   /api/feihua/v2/opus/videoMix) is recorded;
 * - object storage: PUT /<key> with the bucket's domain as Host (what the OSS SDK sends to an IP
 *   endpoint, the Host being its ipWithHeader setting; the bucket is the domain's first label) is
 *   kept as "<bucket>/<key>" when it is signed (OSS V1 signature) with a key this server handed
 *   out and not yet expired, and refused with 403 otherwise.
 */
class ExternCourseServer(private val dataDir: File = File("stubs/server/data")) {

    class Token(val accessKeyId: String, val secret: String, val securityToken: String, val expiresAt: Long)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val backend = JSONObject(File(dataDir, "extern_backend.json").readText())

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Downloads per course package name. */
    val downloads = ConcurrentHashMap<String, Int>()

    /** Tokens handed out, by access key id. */
    val tokens = ConcurrentHashMap<String, Token>()

    /** Stored objects by "bucket/key". */
    val objects = ConcurrentHashMap<String, ByteArray>()

    /** Opus reports: opusId to the object the opus was uploaded as. */
    val opusReports = CopyOnWriteArrayList<Pair<Int, String>>()

    /** How long a handed-out token lasts. */
    var tokenLifetimeMs = 60 * 60 * 1000L

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): ExternCourseServer = apply { server.start() }

    fun stop() = server.stop(0)

    fun coursePackageUrl(name: String) = "$url/course/$name.zip"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        when {
            method == "GET" && path.startsWith("/course/") && path.endsWith(".zip") ->
                sendCoursePackage(exchange, path.removePrefix("/course/").removeSuffix(".zip"))
            method == "GET" && path == "/api/example/v2/oss/token" -> send(exchange, 200, issueToken().toString())
            method == "GET" && path == "/api/feihua/v1/course/session/vodAuth" -> {
                val videoId = query(exchange)["aliVideoId"] ?: ""
                val playAuth = backend.optJSONObject("videos")?.optString(videoId, "") ?: ""
                send(exchange, 200, envelope(JSONObject().put("playAuth", playAuth)))
            }
            method == "POST" && path == "/api/feihua/v2/opus/videoMix" -> {
                val form = parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                opusReports += Pair(form["opusId"]?.toInt() ?: 0, form["opusVideoMix"] ?: "")
                send(exchange, 200, envelope(JSONObject()))
            }
            method == "PUT" -> {
                val bucket = (exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(".")
                // the SDK sends the key after "//", which URI would read as an authority
                putObject(exchange, bucket + "/" + exchange.requestURI.toString().substringBefore("?").trimStart('/'))
            }
            else -> send(exchange, 404, envelope(null, "404", "no endpoint $method $path"))
        }
    }

    private fun sendCoursePackage(exchange: HttpExchange, name: String) {
        val folder = File(dataDir, name)
        if (name.contains("..") || !File(folder, "course.json").isFile) {
            return send(exchange, 404, "no course package $name")
        }
        downloads.merge(name, 1, Int::plus)
        val resources = File(folder, "res").listFiles()?.sortedBy { it.name } ?: emptyList()
        val files = JSONArray()
        resources.forEach { file ->
            files.put(JSONObject().put("uuid", file.name).put("name", file.name).put("path", "res/${file.name}")
                .put("url", "$url/course/$name/res/${file.name}").put("md5", md5(file.readBytes())))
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
            resources.forEach { add("res/${it.name}", it.readBytes()) }
        }
        send(exchange, 200, zip.toByteArray(), "application/zip")
    }

    private fun issueToken(): JSONObject {
        val token = Token("STS.${UUID.randomUUID()}", UUID.randomUUID().toString(), UUID.randomUUID().toString(),
            System.currentTimeMillis() + tokenLifetimeMs)
        tokens[token.accessKeyId] = token
        val expiration = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(token.expiresAt))
        return JSONObject().put("StatusCode", 200).put("AccessKeyId", token.accessKeyId)
            .put("AccessKeySecret", token.secret).put("SecurityToken", token.securityToken).put("Expiration", expiration)
    }

    private fun putObject(exchange: HttpExchange, resource: String) {
        val headers = exchange.requestHeaders
        val authorization = headers.getFirst("Authorization") ?: ""
        val accessKeyId = authorization.removePrefix("OSS ").substringBefore(":")
        val token = tokens[accessKeyId]
        val body = exchange.requestBody.readBytes()
        if (token == null || token.expiresAt < System.currentTimeMillis() ||
            headers.getFirst("x-oss-security-token") != token.securityToken
        ) {
            return send(exchange, 403, "<Error><Code>InvalidAccessKeyId</Code></Error>", "application/xml")
        }
        // OSS V1: VERB, Content-MD5, Content-Type, Date, the x-oss- headers, /bucket/key
        val ossHeaders = headers.keys.map { it.lowercase(Locale.US) }.filter { it.startsWith("x-oss-") }.sorted()
            .joinToString("") { "$it:${headers.getFirst(it)?.trim()}\n" }
        val stringToSign = "PUT\n${headers.getFirst("Content-MD5") ?: ""}\n${headers.getFirst("Content-Type") ?: ""}\n" +
            "${headers.getFirst("Date") ?: ""}\n$ossHeaders/${URLDecoder.decode(resource, "UTF-8")}"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(token.secret.toByteArray(), "HmacSHA1")) }
        val signature = Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.toByteArray()))
        if (authorization != "OSS $accessKeyId:$signature") {
            return send(exchange, 403, "<Error><Code>SignatureDoesNotMatch</Code></Error>", "application/xml")
        }
        objects[URLDecoder.decode(resource, "UTF-8")] = body
        exchange.responseHeaders.add("ETag", "\"${md5(body).uppercase(Locale.US)}\"")
        exchange.responseHeaders.add("x-oss-request-id", UUID.randomUUID().toString())
        send(exchange, 200, ByteArray(0), "application/xml")
    }

    private fun envelope(data: Any?, code: String = "0", msg: String = ""): String =
        JSONObject().put("code", code).put("msg", msg).put("data", data ?: JSONObject.NULL).toString()

    private fun query(exchange: HttpExchange) = parseForm(exchange.requestURI.rawQuery ?: "")

    private fun parseForm(text: String): Map<String, String> = text.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json; charset=utf-8") =
        send(exchange, status, body.toByteArray(), type)

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }
}
