/*
 * Serves the picture-book endpoints from the parsed picture.json and keeps per-user state in
 * concurrent maps: tickets left, the ids each user opened, the member set, the last level asked
 * for, and recitations under "uid:bookId" keys. A book id is looked up among both books and
 * courses, so every endpoint taking picBookId also accepts a course id, while the list groups only
 * books by level. The list and poemInfo show the best score sent through reciteReport, which
 * parses its multipart body by hand and counts the file part's bytes in ISO-8859-1. consumeTicket
 * takes a ticket only once per book; a book already opened, or any book for a member, costs
 * nothing. A second HttpServer, started with the area, answers /picture/ requests for an existing
 * folder. A .png name gives the fixed cover. A .zip name packs that folder anew on each request,
 * putting the files URL in place of ${media} in course.json. Anything else gives 404.
 */
package stubs.server

import com.sun.net.httpserver.HttpExchange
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
 * The picture books (the app's PictureApi), from stubs/server/data/picture.json: the books of a
 * level, the member state and invite, read tickets and each book's poem. A user has no read ticket
 * and is no member until a test grants one (grantTickets, markVip); a member-only book can't be
 * read by others. A ticket used on a book opens it for good; without one a book is read as a
 * trial. A file server beside it packs each book's course package and its web pages
 * (stubs/server/data/picture/<name>, <name>_web) into the zips the app downloads.
 */
class PictureArea(server: BackendServer, private val dataDir: File = File("stubs/server/data/picture")) : BackendArea(server) {
    private val data = JSONObject(File(dataDir.parentFile, "picture.json").readText())
    private val books = data.getJSONArray("books").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    // the extension courses (the extend screens ask the same endpoints with the course id), not listed as books
    private val courses = data.optJSONArray("courses")?.let { list -> (0 until list.length()).map { list.getJSONObject(it) } }.orEmpty()

    private val tickets = ConcurrentHashMap<String, Int>()
    private val opened = ConcurrentHashMap<String, MutableSet<Int>>()
    private val vips = ConcurrentHashMap.newKeySet<String>()
    private val lastLevel = ConcurrentHashMap<String, Int>()

    /** Tickets used, as "uid:bookId", in order. */
    val consumed = CopyOnWriteArrayList<String>()

    /** Reading reports, as "uid:picBookId:sessionId", in order. */
    val readReports = CopyOnWriteArrayList<String>()

    /** Each recitation a user sent, per book: its fields and the size of its recording. */
    class Recitation(val fields: Map<String, String>, val audioBytes: Int) {
        val score: Int get() = fields["score"]?.toIntOrNull() ?: 0
    }

    private val recitations = ConcurrentHashMap<String, CopyOnWriteArrayList<Recitation>>()

    fun recitations(uid: String, bookId: Int): List<Recitation> = recitations["$uid:$bookId"].orEmpty()

    /** Zips downloaded, by name. */
    val downloads = CopyOnWriteArrayList<String>()

    private val files: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/picture/") { exchange -> exchange.use { serve(it) } }
        start()
    }

    val filesUrl: String get() = "http://127.0.0.1:${files.address.port}"

    fun grantTickets(uid: String, count: Int) {
        tickets.merge(uid, count, Int::plus)
    }

    fun ticketsLeft(uid: String): Int = tickets[uid] ?: 0

    fun markVip(uid: String) {
        vips += uid
    }

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0003", "no uid")

    private fun book(request: BackendServer.Request): JSONObject {
        val id = request.params["picBookId"]?.toIntOrNull() ?: throw BackendServer.Error("E0003", "no picBookId")
        return (books + courses).firstOrNull { it.getInt("id") == id } ?: throw BackendServer.Error("P0404", "no picture book $id")
    }

    private fun mayRead(uid: String, book: JSONObject) = !book.optBoolean("vipOnly") || uid in vips

    private fun hasOpened(uid: String, book: JSONObject) =
        uid in vips || opened[uid].orEmpty().contains(book.getInt("id"))

    private fun model(uid: String, book: JSONObject): JSONObject {
        val name = book.getString("name")
        val canRead = if (mayRead(uid, book)) 1 else 0
        return JSONObject().put("id", book.getInt("id")).put("name", name).put("title", book.getString("title"))
            .put("version", book.getLong("version")).put("coverUrl", "$filesUrl/picture/$name.png")
            .put("webUrl", "$filesUrl/picture/$name.zip")
            .put("canRead", canRead).put("lockStatus", canRead)
            .put("readStatus", if (hasOpened(uid, book)) 1 else 0)
            .put("score", recitations(uid, book.getInt("id")).maxOfOrNull { it.score } ?: 0)
            .put("poem", book.getJSONObject("poem"))
    }

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/picBook/list" to { request ->
            val uid = uid(request)
            val level = request.params["level"]?.toIntOrNull() ?: 0
            val levels = data.getJSONArray("levels")
            if (level != 0) lastLevel[uid] = level
            val byLevel = books.filter { level == 0 || it.getInt("level") == level }.groupBy { it.getInt("level") }
            JSONObject().put("levels", levels).put("icon", data.getJSONObject("icon")).put("footer", data.getString("footer"))
                .put("lastLevel", lastLevel[uid] ?: 0)
                .put("books", JSONArray(byLevel.map { (lv, list) ->
                    JSONObject().put("level", lv).put("pictureList", JSONArray(list.map { model(uid, it) }))
                }))
        },
        "/api/feihua/v1/picBook/inviteInfo" to { request ->
            val vip = uid(request) in vips
            JSONObject().put("isVip", if (vip) 1 else 0).put("vipInfo", JSONObject().put("state", 0))
                .put("courseBuy", JSONObject().put("needShow", 0))
        },
        "/api/feihua/v1/picBook/queryTicket" to { request ->
            val uid = uid(request)
            val book = book(request)
            val left = ticketsLeft(uid)
            JSONObject().put("canRead", if (hasOpened(uid, book)) 1 else 0).put("remaindReadCoupon", left)
                .put("tips", if (left > 0) "还有${left}张阅读券" else "没有阅读券")
        },
        "/api/feihua/v1/picBook/consumeTicket" to { request ->
            val uid = uid(request)
            val book = book(request)
            if (!mayRead(uid, book)) throw BackendServer.Error("P0002", "member only")
            if (!hasOpened(uid, book)) {
                val left = ticketsLeft(uid)
                if (left <= 0) throw BackendServer.Error("P0001", "no read ticket")
                tickets[uid] = left - 1
                opened.getOrPut(uid) { ConcurrentHashMap.newKeySet() } += book.getInt("id")
                consumed += "$uid:${book.getInt("id")}"
            }
            JSONObject().put("time", System.currentTimeMillis())
        },
        "/api/feihua/v1/picBook/readReport" to { request ->
            readReports += "${uid(request)}:${book(request).getInt("id")}:${request.params["sessionId"]}"
            null
        },
        "/api/feihua/v1/picBook/reciteRecord" to { request ->
            record(uid(request), book(request).getInt("id"))
        },
        "/api/feihua/v1/picBook/reciteReport" to { request ->
            val (fields, audio) = multipart(request.body)
            val uid = fields["uid"]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0003", "no uid")
            val bookId = fields["picBookId"]?.toIntOrNull() ?: throw BackendServer.Error("E0003", "no picBookId")
            if (audio == 0) throw BackendServer.Error("P0003", "no recording")
            recitations.getOrPut("$uid:$bookId") { CopyOnWriteArrayList() } += Recitation(fields, audio)
            record(uid, bookId)
        },
        "/api/feihua/v1/picBook/poemInfo" to { request ->
            val book = book(request)
            val poem = book.getJSONObject("poem")
            JSONObject().put("poem", JSONObject(poem.toString())
                .put("imageUrl", "$filesUrl/picture/${book.getString("name")}.png")
                .put("contents", JSONArray(poem.getString("notail").split("|"))))
                .put("score", recitations(uid(request), book.getInt("id")).maxOfOrNull { it.score } ?: 0)
        },
    )

    /** A user's record of a book: the last recitation, how many, the best, and the children beaten. */
    private fun record(uid: String, bookId: Int): JSONObject {
        val mine = recitations(uid, bookId)
        val best = { u: String -> recitations(u, bookId).maxOfOrNull { it.score } ?: 0 }
        val others = recitations.keys.filter { it.endsWith(":$bookId") }.map { it.substringBefore(':') }.filter { it != uid }
        val last = mine.lastOrNull()
        return JSONObject()
            .put("data", JSONObject().put("opusId", mine.size).put("score", last?.score ?: 0)
                .put("errorCount", last?.fields?.get("wrongCnt")?.toIntOrNull() ?: 0)
                .put("hintCount", last?.fields?.get("hintCnt")?.toIntOrNull() ?: 0)
                .put("opusDesc", last?.fields?.get("opusDesc") ?: "")
                .put("audioPath", if (last == null) "" else "$filesUrl/picture/recite/$uid/$bookId/${mine.size}.wav"))
            .put("record", JSONObject().put("count", mine.size))
            .put("highestScore", best(uid))
            .put("childCount", others.count { best(it) < best(uid) })
            .put("totalCount", others.size + if (mine.isEmpty()) 0 else 1)
    }

    /** The text fields of a multipart form, and the byte count of its file part. */
    private fun multipart(body: String): Pair<Map<String, String>, Int> {
        val fields = LinkedHashMap<String, String>()
        var audio = 0
        val boundary = body.substringBefore("\r\n")
        body.split(boundary).forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            if (head.contains("filename=")) audio = value.toByteArray(Charsets.ISO_8859_1).size else fields[name] = value
        }
        return fields to audio
    }

    private fun serve(exchange: HttpExchange) {
        val name = exchange.requestURI.path.removePrefix("/picture/")
        val folder = File(dataDir, name.removeSuffix(".zip").removeSuffix(".png"))
        val bytes = when {
            name.contains("/") || name.contains("..") || !folder.isDirectory -> null
            name.endsWith(".png") -> PNG
            name.endsWith(".zip") -> pack(folder)
            else -> null
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        downloads += name
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The folder under one top directory of its name; a course package gets its filelist.json. */
    private fun pack(folder: File): ByteArray {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { out ->
            fun add(entry: String, bytes: ByteArray) {
                out.putNextEntry(ZipEntry("${folder.name}/$entry"))
                out.write(bytes)
                out.closeEntry()
            }
            folder.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach {
                val text = if (it.name == "course.json") it.readText().replace("\${media}", filesUrl).toByteArray() else it.readBytes()
                add(it.relativeTo(folder).invariantSeparatorsPath, text)
            }
            if (File(folder, "course.json").isFile) add("filelist.json", JSONObject().put("files", JSONArray()).toString().toByteArray())
        }
        return zip.toByteArray()
    }

    private companion object {
        // a 1x1 PNG for the covers
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
