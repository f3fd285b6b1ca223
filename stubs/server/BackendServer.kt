package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * Stand-in for the app's backend HTTP API: a JDK HttpServer on 127.0.0.1 (ephemeral port) that
 * answers in the app's envelope {"code", "msg", "data", "w"}, code "0" on success. The endpoints
 * come from the areas listed in BackendAreas.kt (one file per area); each area keeps its own state
 * and computes every answer from the request, that state and its part of the data file
 * (stubs/server/data/backend.json). A request signed by the app (a "sign" parameter) must carry the
 * right signature, else it is refused with code "E0002". A popup the backend asks the app to show
 * ([showPopup]) goes in the "w" of the next successful answer.
 */
class BackendServer(dataFile: File = File("stubs/server/data/backend.json")) {

    /** A request as the endpoints see it: query and form parameters merged, and the raw body. */
    class Request(val method: String, val path: String, val params: Map<String, String>, val body: String)

    /** Thrown by an endpoint to answer with an error code instead of data. */
    class Error(val code: String, message: String) : Exception(message)

    /** An HTML page rather than an envelope. */
    class Page(val html: String)

    /** A bare JSON answer rather than an envelope (an outside service's answer, such as WeChat's). */
    class Bare(val json: JSONObject)

    val data = JSONObject(dataFile.readText())

    /** Every request, in the order it came. */
    val requests = CopyOnWriteArrayList<Request>()

    val areas: List<BackendArea> = backendAreas(this)

    private val endpoints: Map<String, (Request) -> Any?> = areas.flatMap { it.endpoints.entries }
        .associate { it.key to it.value }

    private val popup = AtomicReference<JSONObject?>()

    /** Has the next successful answer carry [popup] (the fields of the app's CommonPopWindow) in its "w". */
    fun showPopup(popup: JSONObject) = this.popup.set(popup)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    inline fun <reified T : BackendArea> area(): T = areas.filterIsInstance<T>().first()

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val params = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        if (exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            parseForm(body, params)
        }
        val request = Request(exchange.requestMethod, exchange.requestURI.path, params, body)
        requests += request
        val endpoint = endpoints[request.path]
            ?: return send(exchange, 404, envelope("404", "no endpoint ${request.path}", null))
        val answer = try {
            checkSign(params)
            endpoint(request)
        } catch (e: Error) {
            return send(exchange, 200, envelope(e.code, e.message ?: "", null))
        }
        if (answer is Page) {
            return send(exchange, 200, answer.html, "text/html; charset=utf-8")
        }
        if (answer is Bare) return send(exchange, 200, answer.json.toString())
        send(exchange, 200, envelope("0", "", answer, popup.getAndSet(null)))
    }

    /** The app signs the MD5 of its parameters sorted by name and joined as "k=v&k=v". */
    private fun checkSign(params: Map<String, String>) {
        val sign = params["sign"] ?: return
        val text = params.filterKeys { it != "sign" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        val expected = MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (sign != expected) throw Error("E0002", "bad sign")
    }

    private fun envelope(code: String, msg: String, data: Any?, w: JSONObject? = null): String =
        JSONObject().put("code", code).put("msg", msg).put("data", data ?: JSONObject.NULL).put("w", w).toString()

    private fun send(exchange: HttpExchange, status: Int, text: String, type: String = "application/json; charset=utf-8") {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }
}

/** One area of the backend: its endpoints by path, sharing the area's state. */
abstract class BackendArea(val server: BackendServer) {
    abstract val endpoints: Map<String, (BackendServer.Request) -> Any?>
}
