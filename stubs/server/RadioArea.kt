package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.sin

/**
 * The poem radio's endpoints (the app's RadioApi): the old radio's play list, the poem radio's
 * recommended and custom lists per show type (1 all, 2 songs, 3 poems), the user's show type and
 * rights, the courses to build a custom list from, saving that list, and the pay popup shown for a
 * locked item (an image popup, its picture from the media server). Items, levels and the popup
 * come from stubs/server/data/radio.json. Users are
 * unpaid unless markPaid is called or one of their orders is paid. The audio (a short tone per item, generated as a WAV) and the
 * covers (a small PNG) are served by a media server of this area, also on 127.0.0.1.
 */
class RadioArea(server: BackendServer, dataFile: File = File("stubs/server/data/radio.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    private val items = data.getJSONArray("items").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    /** Users with the radio's rights. */
    val paidUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Show type per user; 1 (all) at first. */
    val showTypes = ConcurrentHashMap<String, Int>()

    /** Course ids of each user's custom list, in the order saved; empty at first. */
    val customLists = ConcurrentHashMap<String, List<Int>>()

    /** Paths the media server was asked for, in order. */
    val mediaRequests = java.util.concurrent.CopyOnWriteArrayList<String>()

    fun markPaid(uid: String) {
        paidUsers += uid
    }

    /** Rights come from markPaid or from a paid order of the user (the pay area's order book). */
    private fun hasRights(uid: String) = uid in paidUsers || server.area<PayArea>().hasPaidOrder(uid)

    private val media: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/radio/") { exchange ->
            exchange.use {
                mediaRequests += it.requestURI.path
                val name = it.requestURI.path.substringAfterLast('/')
                val item = items.firstOrNull { item -> name.substringBefore('.') == item.getInt("id").toString() }
                val (type, bytes) = when {
                    name == "pop.png" -> "image/png" to cover(100)
                    item == null -> "text/plain" to ByteArray(0)
                    name.endsWith(".wav") -> "audio/wav" to tone(item.getInt("tone"))
                    else -> "image/png" to cover(item.getInt("tone"))
                }
                it.responseHeaders.add("Content-Type", type)
                it.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) it.responseBody.write(bytes)
            }
        }
        start()
    }

    val mediaUrl: String get() = "http://127.0.0.1:${media.address.port}"

    fun stopMedia() = media.stop(0)

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/radio/playList" to { request ->
            val uid = uid(request)
            JSONObject().put("playList", JSONArray(items.filter { it.getInt("freeType") == 1 || hasRights(uid) }.map { item(it) }))
        },
        "/api/feihua/v1/radio/checkType" to { request ->
            val uid = uid(request)
            JSONObject().put("showType", showTypes[uid] ?: 1).put("hasRight", hasRights(uid))
        },
        "/api/feihua/v1/radio/typeReport" to { request ->
            val showType = request.params["showType"]?.toIntOrNull()
            if (showType !in 1..3) throw BackendServer.Error("E0003", "bad showType")
            showTypes[uid(request)] = showType!!
            JSONObject()
        },
        "/api/feihua/v1/radio/recommendList" to { request -> lists(items) },
        "/api/feihua/v1/radio/customList" to { request ->
            val ids = customLists[uid(request)] ?: emptyList()
            lists(ids.flatMap { id -> items.filter { it.getInt("courseId") == id } })
        },
        "/api/feihua/v1/radio/courseList" to { request ->
            val chosen = customLists[uid(request)] ?: emptyList()
            val levels = data.getJSONArray("levels").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
            JSONObject().put("courseList", JSONArray(levels.map { level ->
                JSONObject().put("level", level.getInt("level")).put("levelName", level.getString("levelName"))
                    .put("courses", JSONArray(items.filter { it.getInt("level") == level.getInt("level") }.map {
                        JSONObject().put("courseId", it.getInt("courseId")).put("name", it.getString("title"))
                            .put("cover", "$mediaUrl/radio/cover/${it.getInt("id")}.png")
                            .put("isChecked", it.getInt("courseId") in chosen)
                    }))
            }))
        },
        "/api/feihua/v1/radio/editCustomList" to { request ->
            val ids = request.params["courseIds"].orEmpty().split(',').filter { it.isNotBlank() }.map {
                it.trim().toIntOrNull() ?: throw BackendServer.Error("E0003", "bad courseIds")
            }
            if (ids.isEmpty()) throw BackendServer.Error("E0003", "empty courseIds")
            customLists[uid(request)] = ids.distinct()
            JSONObject()
        },
        "/api/feihua/v1/radio/popTransfer" to { _ ->
            JSONObject().put("radioNoPayPop", data.getJSONObject("noPayPop").put("imgUrl", "$mediaUrl/radio/pop.png"))
        }
    )

    private fun uid(request: BackendServer.Request): String =
        request.params["uid"] ?: throw BackendServer.Error("E0003", "no uid")

    private fun item(json: JSONObject): JSONObject {
        val id = json.getInt("id")
        return JSONObject().put("id", id).put("name", json.getString("name")).put("title", json.getString("title"))
            .put("type", json.getInt("type")).put("freeType", json.getInt("freeType"))
            .put("cover", "$mediaUrl/radio/cover/$id.png").put("image", "$mediaUrl/radio/cover/$id.png")
            .put("url", "$mediaUrl/radio/audio/$id.wav")
    }

    private fun lists(chosen: List<JSONObject>): JSONObject = JSONObject()
        .put("allList", JSONArray(chosen.map { item(it) }))
        .put("songList", JSONArray(chosen.filter { it.getInt("type") == 2 }.map { item(it) }))
        .put("poetryList", JSONArray(chosen.filter { it.getInt("type") == 3 }.map { item(it) }))

    /** Two seconds of a sine tone at the given pitch: 8 kHz, 16-bit mono PCM in a WAV file. */
    private fun tone(hz: Int): ByteArray {
        val rate = 8000
        val samples = rate * 2
        val out = ByteArrayOutputStream()
        fun int(v: Int) = repeat(4) { out.write(v shr (8 * it) and 0xff) }
        fun short(v: Int) = repeat(2) { out.write(v shr (8 * it) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + samples * 2); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); int(16); short(1); short(1); int(rate); int(rate * 2); short(2); short(16)
        out.write("data".toByteArray()); int(samples * 2)
        for (i in 0 until samples) short((sin(2 * PI * hz * i / rate) * 8000).toInt())
        return out.toByteArray()
    }

    /** An 8x8 PNG in a colour taken from the pitch, so covers tell the items apart. */
    private fun cover(seed: Int): ByteArray {
        val rgb = byteArrayOf((seed * 7).toByte(), (seed * 13).toByte(), (seed * 29).toByte())
        val raw = ByteArrayOutputStream()
        repeat(8) { raw.write(0); repeat(8) { raw.write(rgb) } }
        val out = ByteArrayOutputStream()
        fun chunk(type: String, body: ByteArray) {
            val head = java.nio.ByteBuffer.allocate(4).putInt(body.size).array()
            val crc = java.util.zip.CRC32().apply { update(type.toByteArray()); update(body) }
            out.write(head); out.write(type.toByteArray()); out.write(body)
            out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(8).putInt(8).put(8).put(2).put(0).put(0).put(0).array())
        val deflated = ByteArrayOutputStream().also { b -> java.util.zip.DeflaterOutputStream(b).use { it.write(raw.toByteArray()) } }
        chunk("IDAT", deflated.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
