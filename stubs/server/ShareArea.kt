package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sharing, invites and push on the backend stand-in: push tokens bound to accounts (the app's
 * BindApi), the poem cards a user shared (SharePoemCardApi), and the invite page (LoginApi's
 * poster, popup and share-report calls): its posters, each with a QR link naming the user, and
 * what the user earned, cash for each invited friend (stubs/server/data/share.json) and gold beans
 * for each share the app reported. Each answer comes from the request and the area's state. The pictures (posters, share thumbnails) are small PNGs served by a media
 * server of this area, also on 127.0.0.1: $mediaUrl/share/<name>/<n>.png, coloured by n.
 */
class ShareArea(server: BackendServer, dataFile: File = File("stubs/server/data/share.json")) : BackendArea(server) {
    private val invite = JSONObject(dataFile.readText()).getJSONObject("invite")

    /** A push token bound to an account on a device. */
    data class PushBinding(val uid: String, val did: String, val token: String)

    /** Push bindings by token. */
    val pushBindings = ConcurrentHashMap<String, PushBinding>()

    /** Course ids whose poem card each user (by userId) shared, in order. */
    val sharedCards = ConcurrentHashMap<String, MutableList<Int>>()

    /** Invite shares each user (by userId) reported. */
    val inviteShares = ConcurrentHashMap<String, Int>()

    /** Paths the media server was asked for, in order. */
    val mediaRequests = CopyOnWriteArrayList<String>()

    private val media: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/share/") { exchange ->
            exchange.use {
                mediaRequests += it.requestURI.path
                val n = it.requestURI.path.substringAfterLast('/').removeSuffix(".png").toIntOrNull()
                val bytes = if (n == null) ByteArray(0) else png(n)
                it.responseHeaders.add("Content-Type", "image/png")
                it.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                if (bytes.isNotEmpty()) it.responseBody.write(bytes)
            }
        }
        start()
    }

    val mediaUrl: String get() = "http://127.0.0.1:${media.address.port}"

    fun picture(name: String, n: Int) = "$mediaUrl/share/$name/$n.png"

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v1/push/token/bind" to { request ->
            val uid = required(request, "uid")
            val token = required(request, "token")
            when (request.params["pushAction"]) {
                "1" -> pushBindings[token] = PushBinding(uid, request.params["did"].orEmpty(), token)
                "2" -> if (pushBindings[token]?.uid == uid) pushBindings.remove(token)
                else -> throw BackendServer.Error("E0003", "bad pushAction")
            }
            null
        },
        "/api/feihua/v1/activity/shareCardUp" to { request ->
            val courseId = required(request, "courseId").toIntOrNull()?.takeIf { it > 0 }
                ?: throw BackendServer.Error("E0003", "bad courseId")
            val shared = sharedCards.getOrPut(required(request, "uid")) { CopyOnWriteArrayList() }
            shared += courseId
            JSONObject().put("courseId", courseId).put("shareCount", shared.size)
        },
        "/api/feihua/v1/invite/poster" to { request ->
            val uid = required(request, "uid")
            val friends = invite.getJSONObject("invitedFriends").optInt(uid, 0)
            val posters = invite.getJSONArray("posters")
            JSONObject()
                .put("cash", String.format(java.util.Locale.ROOT, "%.2f", friends * invite.getDouble("cashPerFriend")))
                .put("goldCoin", (inviteShares[uid] ?: 0) * invite.getInt("goldPerShare"))
                .put("posterList", JSONArray((0 until posters.length()).map { i ->
                    JSONObject().put("text", posters.getJSONObject(i).getString("text"))
                        .put("time", posters.getJSONObject(i).getString("time"))
                        .put("imageUrl", picture("poster", i + 1))
                        .put("scanText", "${server.url}/mp?miniprogrem=poementry&to=invite&inviteUid=$uid")
                }))
        },
        "/api/feihua/v1/pub/popTransfer" to { request ->
            required(request, "uid")
            val pops = invite.getJSONObject("pops")
            JSONObject().apply {
                pops.keys().asSequence().forEachIndexed { i, key ->
                    put(key, JSONObject(pops.getJSONObject(key).toString()).put("imgUrl", picture("pop", i + 1)))
                }
            }
        },
        "/api/feihua/v1/invite/shareReport" to { request ->
            val shares = inviteShares.merge(required(request, "uid"), 1, Int::plus)
            JSONObject().put("shareCount", shares)
        }
    )

    private fun required(request: BackendServer.Request, name: String): String =
        request.params[name]?.takeIf { it.isNotEmpty() } ?: throw BackendServer.Error("E0003", "no $name")

    /** A 16x16 PNG in a colour taken from n, so pictures tell apart. */
    private fun png(n: Int): ByteArray {
        val rgb = byteArrayOf((n * 37).toByte(), (n * 91).toByte(), (n * 53).toByte())
        val raw = ByteArrayOutputStream()
        repeat(16) { raw.write(0); repeat(16) { raw.write(rgb) } }
        val out = ByteArrayOutputStream()
        fun chunk(type: String, body: ByteArray) {
            val crc = java.util.zip.CRC32().apply { update(type.toByteArray()); update(body) }
            out.write(java.nio.ByteBuffer.allocate(4).putInt(body.size).array())
            out.write(type.toByteArray()); out.write(body)
            out.write(java.nio.ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(16).putInt(16).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", ByteArrayOutputStream().also { b -> java.util.zip.DeflaterOutputStream(b).use { it.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }
}
