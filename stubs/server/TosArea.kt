package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Object storage (Volcengine TOS) for the works the app uploads, and its token endpoint on the
 * backend (`v2/volc/tos/token`, answered bare, as TokenApi reads it). Each token is a new key pair
 * with a session token, kept in [tokens]. The storage is its own server on 127.0.0.1 ([url]; the app
 * finds it through the setting `maodou.tosUrl`): a PUT is kept in [objects] under its key only when
 * it carries a session token that was issued, is signed (TOS4-HMAC-SHA256) with that token's secret
 * and its body has the hash it names; else it is refused with 403. `dropNext = n` makes the next n
 * uploads fail as a lost connection does (the connection closes before any answer).
 */
class TosArea(server: BackendServer) : BackendArea(server) {

    class Token(val accessKeyId: String, val secretAccessKey: String, val sessionToken: String)

    val tokens = CopyOnWriteArrayList<Token>()
    val objects = ConcurrentHashMap<String, ByteArray>()
    val dropNext = AtomicInteger(0)
    val refused = CopyOnWriteArrayList<String>()

    /** Started when a test first asks for its [url]. */
    private val storage by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
    }

    val url: String get() = "http://127.0.0.1:${storage.address.port}"

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = mapOf(
        "/api/feihua/v2/volc/tos/token" to { _ ->
            val token = Token("AK" + UUID.randomUUID().toString().take(8), UUID.randomUUID().toString(), UUID.randomUUID().toString())
            tokens += token
            BackendServer.Bare(JSONObject().put("code", "200").put("accessKeyId", token.accessKeyId)
                .put("secretAccessKey", token.secretAccessKey).put("sessionToken", token.sessionToken))
        },
    )

    private fun handle(exchange: HttpExchange) {
        if (dropNext.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
            exchange.close()
            return
        }
        exchange.use {
            val body = it.requestBody.readBytes()
            val key = it.requestURI.path.removePrefix("/")
            val problem = if (it.requestMethod != "PUT") "method ${it.requestMethod}" else check(it, body)
            if (problem != null) {
                refused += "$key: $problem"
                it.sendResponseHeaders(403, -1)
            } else {
                objects[key] = body
                it.sendResponseHeaders(200, -1)
            }
        }
    }

    /** Why the upload is refused, or null when its token, signature and hash are right. */
    private fun check(exchange: HttpExchange, body: ByteArray): String? {
        val h = exchange.requestHeaders
        val token = tokens.firstOrNull { it.sessionToken == h.getFirst("X-Tos-Security-Token") } ?: return "token not issued"
        val hash = hex(MessageDigest.getInstance("SHA-256").digest(body))
        if (h.getFirst("X-Tos-Content-Sha256") != hash) return "content hash"
        val auth = Regex("TOS4-HMAC-SHA256 Credential=([^/]+)/([^,]+), SignedHeaders=([^,]+), Signature=(\\w+)")
            .find(h.getFirst("Authorization") ?: "") ?: return "no signature"
        val (accessKey, scope, signed, signature) = auth.destructured
        if (accessKey != token.accessKeyId) return "key of another token"
        val dateTime = h.getFirst("X-Tos-Date") ?: ""
        val canonical = listOf(exchange.requestMethod, exchange.requestURI.rawPath, exchange.requestURI.rawQuery ?: "",
            signed.split(';').joinToString("") { "$it:${(h.getFirst(it) ?: "").trim()}\n" }, signed, hash).joinToString("\n")
        val toSign = "TOS4-HMAC-SHA256\n$dateTime\n$scope\n${hex(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()))}"
        var k = token.secretAccessKey.toByteArray()
        scope.split('/').forEach { k = hmac(k, it) }
        return if (hex(hmac(k, toSign)) == signature) null else "bad signature"
    }

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
