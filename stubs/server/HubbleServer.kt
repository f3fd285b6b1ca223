package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the statistics (Hubble) server: a JDK HttpServer on 127.0.0.1, ephemeral port.
 * It keeps every event it receives, decrypting the ordinary and performance batches with the
 * upload key the SDK is given (AESUtil.setKey). The config answers come from hubble_server.json
 * beside this file; the server time is the clock's. While [down] is set, every call answers 503.
 */
class HubbleServer(private val aesKey: String, configFile: File = File("stubs/server/hubble_server.json")) {

    private val config = JSONObject(configFile.readText())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Events by endpoint name: "upload", "instant", "performance". */
    val events = mapOf(
        "upload" to CopyOnWriteArrayList<JSONObject>(),
        "instant" to CopyOnWriteArrayList<JSONObject>(),
        "performance" to CopyOnWriteArrayList<JSONObject>()
    )

    /** Paths asked, in order. */
    val requests = CopyOnWriteArrayList<String>()

    @Volatile
    var down = false

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/hubble/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): HubbleServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += path
        if (down) return answer(exchange, 503, """{"code":503,"msg":"down"}""")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when (path) {
            "/hubble/upload" -> keep("upload", JSONArray(body)) { decrypt(it as String) }
            "/hubble/performance" -> keep("performance", JSONArray(body)) { decrypt(it as String) }
            "/hubble/instant" -> keep("instant", JSONArray(body)) { it as JSONObject }
            "/hubble/time" -> return ok(exchange, JSONObject().put("sysTime", System.currentTimeMillis()))
            "/hubble/config/oaid" -> return ok(exchange, config.getJSONObject("oaid"))
            "/hubble/config/deviceInfo" -> return ok(exchange, config.getJSONObject("deviceInfo"))
            "/hubble/config/installed" -> return ok(exchange, config.getJSONObject("installed"))
            else -> return answer(exchange, 404, """{"code":404,"msg":"no such path"}""")
        }
        ok(exchange, JSONObject())
    }

    private fun keep(name: String, batch: JSONArray, decode: (Any) -> JSONObject) {
        for (i in 0 until batch.length()) events.getValue(name) += decode(batch.get(i))
    }

    private fun decrypt(item: String): JSONObject {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey.toByteArray(), "AES"))
        return JSONObject(String(cipher.doFinal(Base64.getDecoder().decode(item)), Charsets.UTF_8))
    }

    private fun ok(exchange: HttpExchange, data: JSONObject) =
        answer(exchange, 200, JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString())

    private fun answer(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Events of [name] whose eventId is [eventId]. */
    fun received(name: String, eventId: String) = events.getValue(name).filter { it.optString("eventId") == eventId }
}
