/*
 * Runs AudioSseClient and QVideoTalkQuestionBytePlayer together with no activity. say() posts a
 * form to a local PoetSseServer and handles each event: its type is appended to events, text
 * content goes to text, and base64-decoded audio chunks go to the player, whose manager records
 * playback start and end. The SSE address reaches the app through the maodou.poetSseUrl system
 * property set in setUp. Tests wait on the event and playback lists while pumping the main looper,
 * compare the collected text with the server's own reply for the same poet and content, and check
 * what happens when the stream is cut after a set number of events.
 */
package com.baijiahulian.maodou.poet.sse

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.poet.audio.QVideoTalkQuestionBytePlayer
import com.baijiahulian.maodou.poet.talk.IQPoetTalkQuestionRootManager
import com.ixtavan.ei.common.config.AppConfig
import com.tencent.mmkv.MMKV
import okhttp3.FormBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.PoetSseServer
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/** The poet's answer streams over SSE: its text shows as it comes and its audio chunks play in order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PoetTalkStreamTest {
    private lateinit var app: Application
    private lateinit var sse: PoetSseServer
    /**
     * Copy-on-write lists and a StringBuffer, so SSE and player callbacks on other threads can
     * write while the test thread reads.
     */
    private val events = CopyOnWriteArrayList<String>()
    private val text = StringBuffer()
    private val playback = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        sse = PoetSseServer().start()
        // Tells the SSE client where to connect; it must be set before say() builds the client.
        System.setProperty("maodou.poetSseUrl", sse.url)
    }

    @After
    fun tearDown() = sse.stop()

    /**
     * Moves the looper clock forward 20 ms each round, so delayed main-thread work such as the end
     * of playback can run, and returns as soon as done holds.
     */
    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /** Says something to the poet; text events are shown, audio events go to the byte player, as the talk view does. */
    private fun say(content: String): QVideoTalkQuestionBytePlayer {
        // A new player for each call; the caller releases it at the end of the test.
        val player = QVideoTalkQuestionBytePlayer(app)
        // The ASR callbacks are ignored; only playback start (with its actionFlag) and end are
        // recorded.
        player.bindManager(object : IQPoetTalkQuestionRootManager {
            override fun onASRStart() {}
            override fun onASRRecognizing(text: String) {}
            override fun onASRFinish(text: String) {}
            override fun onASRError(errorCode: Int, errorMsg: String) {}
            override fun onPlaybackStarted(actionFlag: String) { playback += "started:$actionFlag" }
            override fun onPlaybackEnded() { playback += "ended" }
        })
        // With String as the type, each event reaches onEvent as raw JSON text.
        val client = AudioSseClient<String>()
        client.request(FormBody.Builder().add("content", content).add("poetName", "李白").add("courseName", "月亮").build(),
            object : SseResponseListener<String> {
                override fun onOpen() { events += "open" }
                override fun onEvent(data: String) {
                    // Every event has a type; text events carry content, and audio events carry
                    // base64 audio, actionFlag and isEnd.
                    val event = JSONObject(data)
                    events += event.getString("type")
                    when (event.getString("type")) {
                        "text" -> text.append(event.getString("content"))
                        "audio" -> player.inputByteData(Base64.getDecoder().decode(event.getString("audio")),
                            event.getString("actionFlag"), event.getBoolean("isEnd"))
                    }
                }
                override fun onClosed() { events += "closed" }
                override fun onFailure(t: Throwable?) { events += "failure" }
            })
        return player
    }

    @Test
    fun thePoetAnswersWhatWasSaidInTextAndSpeech() {
        val player = say("今晚的月亮好圆")
        assertTrue(runUntil { "closed" in events })
        // The shown text equals all pieces of the server's reply for this poet and content, joined
        // in order.
        assertEquals(sse.reply("李白", "今晚的月亮好圆").joinToString(""), text.toString())
        assertTrue(text.contains("明月"))
        assertEquals("今晚的月亮好圆", sse.requests.last().params["content"])
        assertTrue(runUntil { "ended" in playback })
        // Exactly one start, flagged speak, then one end.
        assertEquals(listOf("started:speak", "ended"), playback)
        assertFalse("failure" in events)
        player.release()
    }

    @Test
    fun aStreamThatBreaksOffFailsAndItsSpeechNeverEnds() {
        // The server cuts the stream after two events, here one text and one audio, so onFailure
        // follows them and onClosed never comes.
        sse.breakAfter = 2
        val player = say("你好")
        assertTrue(runUntil { "failure" in events })
        assertEquals(listOf("open", "text", "audio", "failure"), events)
        // Only the first piece of the reply arrived before the break.
        assertEquals(sse.reply("李白", "你好").first(), text.toString())
        assertTrue(runUntil { "started:speak" in playback })
        // Pumps the looper for 1.5 s with a condition that never holds, so a late playback end
        // would have time to show.
        runUntil(1_500) { false }
        assertFalse("ended" in playback)
        player.release()
    }
}
