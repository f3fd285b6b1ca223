package stubs.server

import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.PI
import kotlin.math.sin

/**
 * Stand-in for the AI poet's SSE stream: a plain HTTP/1.1 server on 127.0.0.1 (ephemeral port).
 * A POST (form: content = what the user said, poetName, courseName; header utoken) is answered as
 * text/event-stream: the poet's reply computed from what was said (a line of the poet's on the
 * first topic of data/poet.json found in it, else the poet's greeting and the words said back) as
 * "text" events, one a sentence, each followed by an "audio" event holding that sentence as a
 * short WAV tone (base64; length from the sentence, pitch from the poet), the last one isEnd, then
 * a "finish" event; then the connection closes. breakAfter = n makes the next streams break off
 * (connection reset) after n events.
 */
class PoetSseServer(dataFile: File = File("stubs/server/data/poet.json")) {
    class Request(val headers: Map<String, String>, val params: Map<String, String>)

    private val poets = JSONObject(dataFile.readText()).getJSONArray("poets").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    val requests = CopyOnWriteArrayList<Request>()

    @Volatile
    var breakAfter: Int? = null

    val url: String get() = "http://127.0.0.1:${socket.localPort}/poet/talk/stream"

    fun start(): PoetSseServer = apply {
        Thread {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                Thread { client.use { serve(it) } }.start()
            }
        }.apply { isDaemon = true }.start()
    }

    fun stop() = socket.close()

    /** The reply to what was said, sentence by sentence. */
    fun reply(poetName: String, said: String): List<String> {
        val poet = poets.firstOrNull { it.getString("name") == poetName } ?: poets.first()
        val topics = poet.getJSONObject("topics")
        val topic = topics.keys().asSequence().firstOrNull { said.contains(it) }
        return if (topic != null) listOf("你说到了$topic。", topics.getString(topic))
        else listOf(poet.getString("greeting"), if (said.isBlank()) "你想聊什么呢？" else "你说的是：$said。")
    }

    private fun serve(client: Socket) {
        val input = client.getInputStream().buffered()
        fun line(): String {
            val b = ByteArrayOutputStream()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) break
                if (c != '\r'.code) b.write(c)
            }
            return b.toString("UTF-8")
        }
        line()
        val headers = LinkedHashMap<String, String>()
        while (true) {
            val h = line()
            if (h.isEmpty()) break
            headers[h.substringBefore(':').trim().lowercase()] = h.substringAfter(':').trim()
        }
        val length = headers["content-length"]?.toIntOrNull() ?: 0
        val body = ByteArray(length).also { var off = 0; while (off < length) { val n = input.read(it, off, length - off); if (n < 0) break; off += n } }
        val params = body.toString(Charsets.UTF_8).split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        requests += Request(headers, params)
        val out = client.getOutputStream()
        out.write("HTTP/1.1 200 OK\r\nContent-Type: text/event-stream\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n".toByteArray())
        out.flush()
        val poetName = params["poetName"] ?: ""
        val pitch = (poets.firstOrNull { it.getString("name") == poetName } ?: poets.first()).getInt("pitch")
        val sentences = reply(poetName, params["content"] ?: "")
        val events = ArrayList<JSONObject>()
        sentences.forEachIndexed { i, s ->
            events += JSONObject().put("type", "text").put("content", s)
            events += JSONObject().put("type", "audio").put("actionFlag", "speak")
                .put("isEnd", i == sentences.size - 1).put("audio", Base64.getEncoder().encodeToString(tone(pitch, s.length)))
        }
        events += JSONObject().put("type", "finish")
        val cut = breakAfter
        events.forEachIndexed { i, e ->
            if (cut != null && i >= cut) {
                Thread.sleep(200)
                client.setSoLinger(true, 0)
                return
            }
            out.write("id: $i\ndata: $e\n\n".toByteArray())
            out.flush()
            Thread.sleep(20)
        }
    }

    /** A tone of 60 ms a character: 8 kHz, 16-bit mono PCM in a WAV file. */
    private fun tone(hz: Int, chars: Int): ByteArray {
        val rate = 8000
        val samples = rate * 60 * chars.coerceAtLeast(5) / 1000
        val out = ByteArrayOutputStream()
        fun int(v: Int) = repeat(4) { out.write(v shr (8 * it) and 0xff) }
        fun short(v: Int) = repeat(2) { out.write(v shr (8 * it) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + samples * 2); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); int(16); short(1); short(1); int(rate); int(rate * 2); short(2); short(16)
        out.write("data".toByteArray()); int(samples * 2)
        for (i in 0 until samples) short((sin(2 * PI * hz * i / rate) * 8000).toInt())
        return out.toByteArray()
    }
}
