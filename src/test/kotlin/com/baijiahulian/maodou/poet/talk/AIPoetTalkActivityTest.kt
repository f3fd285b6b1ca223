/*
 * Runs whole talk turns in AIPoetTalkActivity against the shared backend and a local
 * PoetSseServer. openTalk resets app state, passes the SSE address and a fixed recognizer
 * transcript through system properties, loads the 月亮 theme with PoetResourceLoadAndJumpHelper to
 * get its resource key, then opens the activity through ARouter with that key and the poet and
 * course names. speak installs a ShadowAudioRecord source that feeds a tone and then silence. Each
 * test clicks button_main and follows enabled_mic as it hides and shows again, then checks the
 * message rows, the SSE requests and the course attendance. tearDown stops the SSE server and
 * clears both properties, so they do not carry into later tests in the JVM.
 */
package com.baijiahulian.maodou.poet.talk

import android.Manifest
import android.app.Application
import android.media.AudioRecord
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.ILoadAndJumpStatusListener
import com.baijiahulian.maodou.poet.PoetResourceLoadAndJumpHelper
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseViewModel
import com.baijiahulian.maodou.poet.poets.data.AIPoetsViewModel
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import stubs.server.CourseArea
import stubs.server.PoetSseServer
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/** Talking with a poet: press to talk, the recognizer hears the child, and the poet's reply streams in as text and is played. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AIPoetTalkActivityTest {
    // one per JVM: the app's course repo keeps its first HTTP client
    private val backend = StartHost.backend
    /**
     * A new SSE server for each test instance, so requests and breakAfter start empty every time.
     */
    private val sse = PoetSseServer().start()

    @After
    fun tearDown() {
        sse.stop()
        System.clearProperty("maodou.poetSseUrl")
        System.clearProperty("maodou.asrTranscript")
    }

    /**
     * Waits up to 15 s, moving the looper clock 20 ms and sleeping 10 ms real time between checks.
     */
    private fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        return done()
    }

    /** The microphone hears 1 s of a voice-loud tone (none when [voiced] is 0), then silence. */
    private fun speak(voiced: Int = 16000) {
        // Shared by every source the provider returns, so the count runs on across reads and
        // AudioRecords; each speak call starts it again at 0.
        var sample = 0
        ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Each read takes 5 ms, so the recorder is fed at a pace rather than all at
                    // once.
                    Thread.sleep(5)
                    var i = offset
                    // Writes two bytes per sample while both fit inside the requested range.
                    while (i + 1 < offset + size) {
                        // A 300 Hz sine with amplitude 8000, for example sample 13 gives
                        // sin(2π·300·13/16000) ≈ 0.999, so v = 7993; every sample from voiced on
                        // is 0.
                        val v = if (sample < voiced) (sin(2 * PI * 300 * sample / 16000) * 8000).toInt() else 0
                        // 16-bit little-endian PCM: 7993 = 0x1F39 is written as 0x39 then 0x1F,
                        // and shr keeps the sign of negative values in the high byte.
                        data[i] = (v and 0xff).toByte(); data[i + 1] = (v shr 8).toByte()
                        sample++; i += 2
                    }
                    return size
                }
            }
        }
    }

    private fun rows(list: RecyclerView): List<String> {
        // Exact 1000×4000 bounds lay out every row so each has a view holder; a row left off
        // screen would make the !! throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.messageTextView).text.toString()
        }
    }

    /** The talk with 李白 on 月亮 (the theme loaded as the theme screen loads it), its press-to-talk button ready. */
    private fun openTalk(): AIPoetTalkActivity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        ARouter.init(app)
        BackendEnv.instance.apiUrl = backend.url
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        System.setProperty("maodou.poetSseUrl", sse.url)
        System.setProperty("maodou.asrTranscript", "我想看月亮")

        val poet = AIPoetsViewModel().getAIPoetList().blockingFirst().data!!.poets.first { it.name == "李白" }
        // The 月亮 theme from this poet's course list, fetched the same way the theme screen does.
        val theme = AIPoetCourseViewModel().loadCourseList(poet.poetId.toString()).blockingFirst().data!!.items.first { it.name == "月亮" }
        // Set from onJump; a failed load passes a null resource key, so key stays null, runUntil
        // times out and the assert fails.
        var key: String? = null
        // A throwaway FragmentActivity hosts the load; the talk itself is opened separately below.
        PoetResourceLoadAndJumpHelper.loadAndJump(Robolectric.buildActivity(FragmentActivity::class.java).setup().get(), poet, theme,
            object : ILoadAndJumpStatusListener {
                override fun onLoadStart() {}
                override fun onLoading(process: Int) {}
                override fun onLoadFinish(success: Boolean) {}
                override fun onJump(errMsg: String?, resourceKey: String?) { key = resourceKey }
            })
        assertTrue(runUntil { key != null })

        // as the theme screen opens it (AiPoetCourseSelectActivity.jumpTalk)
        val activity = StartHost.open<AIPoetTalkActivity>(app, ARouter.getInstance().build("/poet/AIPoetTalkActivity")
            .withString(AIPoetConstants.getCourseResourceKey(), key)
            .withString(AIPoetConstants.getPoetNameKey(), "李白")
            .withString(AIPoetConstants.getCourseNameKey(), "月亮")).setup().get()
        // enabled_mic being visible is the sign that the press-to-talk button is ready for a take.
        assertTrue(runUntil { activity.findViewById<View>(R.id.enabled_mic).visibility == View.VISIBLE })
        return activity
    }

    @Test
    fun whatTheChildSaysIsAnsweredByThePoetsStreamAndPlayed() {
        val activity = openTalk()
        val ready = activity.findViewById<View>(R.id.enabled_mic)
        speak()
        activity.findViewById<View>(R.id.button_main).performClick()
        // enabled_mic hides while the take and the reply are under way.
        assertTrue(runUntil { ready.visibility == View.GONE })
        // the poet has answered and spoken: the button is ready for the next turn
        assertTrue(runUntil { sse.requests.isNotEmpty() && ready.visibility == View.VISIBLE })
        // The first row is the transcript from maodou.asrTranscript; the second is the poet's
        // whole streamed reply.
        assertEquals(listOf("我想看月亮", "你说到了月。举头望明月，低头思故乡。"), rows(activity.findViewById(R.id.recyclerView)))
        // single() also checks that exactly one request was sent for the turn.
        assertEquals("我想看月亮", sse.requests.single().params["content"])
        assertEquals("李白", sse.requests.single().params["poetName"])
        // the talk's come-in to its theme's course was taken, with no error shown
        assertTrue(runUntil { backend.area<CourseArea>().attendance.contains("7" to 11) })
        // No toast was shown on the application during the turn.
        assertTrue(StartHost.shownToasts(activity.application).isEmpty())
    }

    @Test
    fun aReplyThatBreaksOffKeepsWhatCameAndTheChildMaySpeakAgain() {
        val activity = openTalk()
        val ready = activity.findViewById<View>(R.id.enabled_mic)
        // The stream is cut after its first event, so only the first sentence of the reply is kept
        // in the poet's row.
        sse.breakAfter = 1
        speak()
        activity.findViewById<View>(R.id.button_main).performClick()
        assertTrue(runUntil { ready.visibility == View.GONE })
        assertTrue(runUntil { sse.requests.isNotEmpty() && ready.visibility == View.VISIBLE })
        assertEquals(listOf("我想看月亮", "你说到了月。"), rows(activity.findViewById(R.id.recyclerView)))
    }

    @Test
    fun aSilentTakeLeavesTheButtonReadyForATurnThatWorks() {
        val activity = openTalk()
        val ready = activity.findViewById<View>(R.id.enabled_mic)
        // A take with no tone at all.
        speak(voiced = 0)
        activity.findViewById<View>(R.id.button_main).performClick()
        assertTrue(runUntil { ready.visibility == View.GONE })
        // the recognizer heard no one: the button is ready again, and the next take is answered
        assertTrue(runUntil { ready.visibility == View.VISIBLE })
        // A new provider with its sample count back at 0, so this take has the full second of
        // tone.
        speak()
        activity.findViewById<View>(R.id.button_main).performClick()
        assertTrue(runUntil { ready.visibility == View.GONE })
        assertTrue(runUntil { sse.requests.isNotEmpty() && ready.visibility == View.VISIBLE })
        // single() shows that the silent take sent nothing, and only the voiced one reached the
        // server.
        assertEquals("我想看月亮", sse.requests.single().params["content"])
    }
}
