/*
 * Runs a local WebSocket endpoint that gathers each socket's audio into a Take and answers a stop
 * message with scores. Its WebSocket handling covers less than RFC 6455 asks of a server, as noted
 * at the handshake and the frame reader.
 */
package stubs.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.DataInputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.sqrt

/**
 * Stand-in for the speech-evaluation WebSocket (com.ixtavan.lib.speech) on 127.0.0.1 at an
 * ephemeral port; the app finds it through the setting `maodou.speechUrl` (= [url]).
 *
 * Protocol, as the lib's requests and EvaluatorResponse define it: the client sends the meta
 * request (text), then the recorded PCM as binary frames (16 kHz, 16 bit, mono, as its
 * audio_format says), then `{"action": "stop"}`. The server answers `{code, message, data}`:
 * a meta from an app id it does not know, or with no text, is refused (4001, 4002) and the socket
 * closed. Otherwise the take is shared evenly among the text's characters (punctuation aside) and
 * each character scores the share of its slice that was voiced (10 ms frames louder than
 * [voicedRms]); overall is their mean, integrity the share of characters scoring 60 or more,
 * fluency the voiced share between the first and last voiced frame. With require_real_time_result
 * a partial result follows each second of audio.
 */
class SpeechEvalServer(private val appIds: Set<String>, private val voicedRms: Double = 500.0) {

    /** One socket's take: the meta it sent and the audio received. */
    class Take(val meta: JSONObject) {
        val audio = java.io.ByteArrayOutputStream()
        @Volatile var result: JSONObject? = null
    }

    private val server = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
    val takes = CopyOnWriteArrayList<Take>()
    val url: String get() = "ws://127.0.0.1:${server.localPort}/speech-ws/ws"

    fun start(): SpeechEvalServer {
        Thread({
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                Thread({ socket.use { serve(it) } }, "speech-ws").apply { isDaemon = true }.start()
            }
        }, "speech-ws-accept").apply { isDaemon = true }.start()
        return this
    }

    fun stop() = server.close()

    private fun serve(socket: Socket) {
        val input = DataInputStream(socket.getInputStream())
        val out = socket.getOutputStream()
        if (!handshake(input, out)) return
        var take: Take? = null
        var sentSeconds = 0
        while (true) {
            val (opcode, payload) = readFrame(input) ?: return
            when (opcode) {
                1 -> {
                    val json = JSONObject(String(payload, Charsets.UTF_8))
                    if (json.has("meta")) {
                        val refusal = refusal(json)
                        if (refusal != null) {
                            send(out, JSONObject().put("code", refusal.first).put("message", refusal.second))
                            writeFrame(out, 8, byteArrayOf(0x03, 0xE8.toByte()))
                            return
                        }
                        take = Take(json).also { takes.add(it) }
                    } else if (json.optString("action") == "stop" && take != null) {
                        val result = evaluate(take, true)
                        take.result = result
                        send(out, JSONObject().put("code", 0).put("message", "ok").put("data", result))
                        writeFrame(out, 8, byteArrayOf(0x03, 0xE8.toByte()))
                        return
                    }
                }
                2 -> take?.let {
                    it.audio.write(payload)
                    val seconds = it.audio.size() / (16000 * 2)
                    val realTime = it.meta.getJSONObject("meta").optJSONObject("options")
                        ?.optBoolean("require_real_time_result") == true
                    if (realTime && seconds > sentSeconds) {
                        sentSeconds = seconds
                        send(out, JSONObject().put("code", 0).put("message", "ok").put("data", evaluate(it, false)))
                    }
                }
                8 -> { writeFrame(out, 8, payload); return }
                9 -> writeFrame(out, 10, payload)
            }
        }
    }

    private fun refusal(request: JSONObject): Pair<Int, String>? {
        val text = request.getJSONObject("meta").optJSONObject("content")?.optString("spoken_text").orEmpty()
        return when {
            request.optString("app_id") !in appIds -> 4001 to "app_id not allowed"
            text.isBlank() -> 4002 to "spoken_text is empty"
            else -> null
        }
    }

    private fun evaluate(take: Take, last: Boolean): JSONObject {
        val text = take.meta.getJSONObject("meta").getJSONObject("content").getString("spoken_text")
        val pcm = take.audio.toByteArray()
        val voiced = (0 until pcm.size / FRAME_BYTES).map { rms(pcm, it * FRAME_BYTES) > voicedRms }
        val chars = text.indices.filter { Character.isLetterOrDigit(text[it]) }
        val words = JSONArray()
        val scores = chars.mapIndexed { i, index ->
            val from = voiced.size * i / chars.size
            val to = voiced.size * (i + 1) / chars.size
            val score = if (to > from) 100 * (from until to).count { voiced[it] } / (to - from) else 0
            words.put(JSONObject().put("syllable_infos", JSONArray()).put("base_info",
                baseInfo(text[index].toString(), score, index, index + 1, from, to)))
            score
        }
        val firstVoiced = voiced.indexOf(true)
        val lastVoiced = voiced.lastIndexOf(true)
        val fluency = if (firstVoiced < 0) 0
            else 100 * (firstVoiced..lastVoiced).count { voiced[it] } / (lastVoiced - firstVoiced + 1)
        val overall = if (scores.isEmpty()) 0 else scores.sum() / scores.size
        return JSONObject()
            .put("byte_size", pcm.size)
            .put("duration", pcm.size / 32)
            .put("overall", overall)
            .put("fluency", fluency)
            .put("integrity", if (scores.isEmpty()) 0 else 100 * scores.count { it >= 60 } / scores.size)
            .put("base_info", baseInfo(text, overall, 0, text.length, 0, voiced.size))
            .put("word_infos", words)
            .put("is_last_response", last)
            .put("status", if (last) 2 else 1)
    }

    private fun baseInfo(text: String, score: Int, begin: Int, end: Int, frameBegin: Int, frameEnd: Int) =
        JSONObject().put("text_content", text).put("pronunciation_score", score)
            .put("char_range", JSONObject().put("begin", begin).put("end", end))
            .put("frame_range", JSONObject().put("begin", frameBegin).put("end", frameEnd))

    private fun rms(pcm: ByteArray, offset: Int): Double {
        var sum = 0.0
        for (i in offset until offset + FRAME_BYTES step 2) {
            val sample = ((pcm[i].toInt() and 0xff) or (pcm[i + 1].toInt() shl 8)).toShort().toDouble()
            sum += sample * sample
        }
        return sqrt(sum / (FRAME_BYTES / 2))
    }

    private fun handshake(input: InputStream, out: OutputStream): Boolean {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) return false
            head.append(b.toChar())
        }
        // Only Sec-WebSocket-Key is looked for. Upgrade, Connection and Sec-WebSocket-Version are
        // not checked, so a request that RFC 6455 would have the server refuse still gets the 101
        // answer.
        val key = head.lines().firstOrNull { it.lowercase().startsWith("sec-websocket-key:") }
            ?.substringAfter(':')?.trim() ?: return false
        val accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray()))
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
            "Sec-WebSocket-Accept: $accept\r\n\r\n").toByteArray())
        out.flush()
        return true
    }

    /** Reads one client frame (masked, unfragmented as OkHttp sends them); null at end of stream. */
    private fun readFrame(input: DataInputStream): Pair<Int, ByteArray>? = try {
        // The FIN bit in b0 is never read, so continuation frames (opcode 0) reach no branch in
        // serve and their data is dropped. RFC 6455 instead has a fragmented message joined before
        // it is handled.
        val b0 = input.readUnsignedByte()
        val b1 = input.readUnsignedByte()
        val length = when (val n = b1 and 0x7f) {
            126 -> input.readUnsignedShort().toLong()
            127 -> input.readLong()
            else -> n.toLong()
        }
        // An unmasked client frame is accepted here, while RFC 6455 has the server close the
        // connection when it gets one.
        val mask = ByteArray(4).also { if (b1 and 0x80 != 0) input.readFully(it) }
        val payload = ByteArray(length.toInt()).also { input.readFully(it) }
        for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
        (b0 and 0x0f) to payload
    } catch (e: java.io.IOException) {
        null
    }

    private fun send(out: OutputStream, json: JSONObject) = writeFrame(out, 1, json.toString().toByteArray())

    @Synchronized
    private fun writeFrame(out: OutputStream, opcode: Int, payload: ByteArray) {
        out.write(0x80 or opcode)
        when {
            payload.size < 126 -> out.write(payload.size)
            payload.size < 65536 -> { out.write(126); out.write(payload.size shr 8); out.write(payload.size and 0xff) }
            else -> { out.write(127); for (s in 56 downTo 0 step 8) out.write((payload.size.toLong() shr s).toInt() and 0xff) }
        }
        out.write(payload)
        out.flush()
    }

    private companion object {
        const val FRAME_BYTES = 320
    }
}
