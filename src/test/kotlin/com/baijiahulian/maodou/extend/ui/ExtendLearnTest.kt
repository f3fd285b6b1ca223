/*
 * Follows an extend course from the RN course map through its main, learning, result and recite
 * screens, against a stub backend and a stub speech evaluation server. openCourse calls
 * ExpansionDelegate.goAppSection with a course map and opens the ExtendLearnMainActivity it
 * started. It then waits until the listen entry has a click listener and the loading view is gone.
 * Each later screen is opened the same way, from the intent the previous tap started, so the tests
 * walk the app's own activity chain with its real extras. The backend lives in the companion
 * object for the whole JVM. The speech server is made per test and stopped after it, and its url
 * reaches the app through the maodou.speechUrl property.
 */
package com.baijiahulian.maodou.extend.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnReciteQuestionView
import com.baijiahulian.maodou.rnlib.module.ExpansionDelegate
import com.facebook.react.bridge.JavaOnlyMap
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.BackendServer
import stubs.server.PictureArea
import stubs.server.SpeechEvalServer
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class ExtendLearnTest {

    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
        /**
         * The picture area records the package downloads and the read reports checked below.
         */
        private val area = backend.area<PictureArea>()
    }

    private lateinit var app: Application
    /**
     * JUnit makes a new test instance for each test, so each test gets its own started server,
     * stopped in tearDown.
     */
    private val speech = SpeechEvalServer(setOf("maodou-app")).start()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // Reset after the api url and the interceptor list are set.
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // Every media player reports a 300 ms duration with no preparation delay, so audio the
        // pages play ends quickly.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // the course screen asks for the microphone at start
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Set before any screen starts, so the app's speech requests reach this test's server.
        System.setProperty("maodou.speechUrl", speech.url)
    }

    @After
    fun tearDown() {
        speech.stop()
        System.clearProperty("maodou.speechUrl")
    }

    /**
     * Polls for up to 20 s of wall time. Each round runs the main looper, returns the result once
     * it is non-null, and otherwise sleeps 20 ms. Background results such as HTTP replies reach
     * the main thread only during these idles. A timeout throws AssertionError, so a missing
     * screen fails the test.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The app's buttons take no second tap within 500 ms. */
    private fun tap(view: View) {
        // 550 ms keeps each tap just outside the 500 ms window.
        Thread.sleep(550)
        view.performClick()
    }

    /**
     * Consumes started intents of other classes until one of cls appears.
     */
    private fun nextStarted(cls: Class<*>): Intent =
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    /**
     * Built from the intent the app started, so the activity sees the extras the tapped screen put
     * in.
     */
    private fun <A : Activity> open(cls: Class<A>): A = Robolectric.buildActivity(cls, nextStarted(cls)).setup().get()

    /** The course as the RN course map hands it to goAppSection. */
    private fun course(id: Int) = JavaOnlyMap.of(
        "isExperiential", 0, "isEnable", 1, "resourceH5", "", "resourceMd5", "", "courseType", 5, "courseOrder", 1,
        "courseCover", "", "courseName", "登鹳雀楼", "courseId", id, "weekCourseId", 9, "resourceVersion", 1,
        "resourceUrl", "${area.filesUrl}/picture/extend_dengguanquelou.zip", "courseTypeName", "拓展")

    /** The course's main screen, opened from the RN course map, with its package fetched and its entries ready. */
    private fun openCourse(id: Int): ExtendLearnMainActivity {
        ExpansionDelegate().goAppSection(course(id))
        val main = open(ExtendLearnMainActivity::class.java)
        waitFor { main.findViewById<View>(R.id.listenImageView).takeIf { it.hasOnClickListeners() } }
        // The loading view goes away even when the poem info fails, which the course 399 test
        // relies on.
        waitFor { main.findViewById<View>(R.id.loadingCl).takeIf { it.visibility == View.GONE } }
        return main
    }

    @Test
    fun aCourseFromTheCourseMapIsListenedToItsResultAndOffersAnotherGo() {
        val main = openCourse(301)
        // The package named in resourceUrl was fetched from the area's files url.
        assertTrue(area.downloads.contains("extend_dengguanquelou.zip"))
        assertEquals("登鹳雀楼", main.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("唐  王之涣", main.findViewById<TextView>(R.id.authorText).text.toString())

        tap(main.findViewById(R.id.listenImageView))
        val learning = open(ExtendLearningActivity::class.java)
        // learn_type 0 for listening; the exercise entry gives 1 and the recite flow gives 2, as
        // the other tests check.
        assertEquals(0, learning.intent.getIntExtra("learn_type", -1))
        // The question page is the container's first child.
        val page = learning.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0)
        assertTrue(page is QExtendLearnListenQuestionView)
        // the listening is reported under the course id and the session
        waitFor { area.readReports.takeIf { it.contains("7:301:30111") } }

        // the page's button ends it once the question is shown
        waitFor { page.findViewById<View>(R.id.doneButton).takeIf { it.visibility == View.VISIBLE && it.hasOnClickListeners() } }
            .performClick()
        // The done button starts the result screen and finishes the learning screen.
        val result = open(ExtendLearningResultActivity::class.java)
        assertTrue(learning.isFinishing)
        assertEquals(0, result.intent.getIntExtra("learn_type", -1))

        // The again button starts learning anew with the same session and finishes the result
        // screen.
        tap(result.findViewById(R.id.againTextView))
        val again = nextStarted(ExtendLearningActivity::class.java)
        assertEquals("30111", (again.getSerializableExtra("session") as Session2).id)
        assertTrue(result.isFinishing)
    }

    @Test
    fun theReciteChallengeEvaluatesTheFirstLine() {
        // Starts the app as after consent, under the same app id the speech server was made with.
        StartHost.startAfterConsent(app, "maodou-app")
        // the microphone hears 1 s of a tone
        val pcm = ByteArray(32000).also { bytes ->
            for (i in 0 until 16000) {
                // A 440 Hz sine sampled at 16 kHz with amplitude 8000, stored as 16-bit
                // little-endian samples: the low byte first, then the byte from shr 8. For v =
                // 8000 (0x1F40), the bytes are 0x40 and 0x1F. The 16000 samples make 32000 bytes,
                // which is one second.
                val v = (sin(2 * Math.PI * 440 * i / 16000) * 8000).toInt()
                bytes[2 * i] = v.toByte()
                bytes[2 * i + 1] = (v shr 8).toByte()
            }
        }
        // Bytes handed out so far. The last wait reads it to know the whole tone was consumed.
        var read = 0
        ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    // Never more than what is left. Once all 32000 bytes are given, the source
                    // returns 0 after a 5 ms pause instead of ending, so the recorder keeps
                    // polling without spinning.
                    val n = minOf(size, pcm.size - read)
                    if (n <= 0) { Thread.sleep(5); return 0 }
                    System.arraycopy(pcm, read, data, offset, n)
                    read += n
                    return n
                }
            }
        }

        val main = openCourse(301)
        tap(main.findViewById(R.id.challengeImageView))
        val recite = open(ExtendPictureReciteActivity::class.java)
        // The challenge entry opens the recite screen with its own session.
        assertEquals("30131", (recite.intent.getSerializableExtra("session") as Session2).id)
        tap(recite.findViewById(R.id.microphoneImageView))
        // The microphone tap moves on to the recite learning and finishes this screen.
        assertTrue(recite.isFinishing)

        val learning = open(ExtendLearningActivity::class.java)
        assertEquals(2, learning.intent.getIntExtra("learn_type", -1))
        val page = learning.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0)
        assertTrue(page is QExtendLearnReciteQuestionView)
        // The button is tapped twice. The first tap starts recording; the second stops it, once
        // the server has a take and the whole tone has been read.
        val record = waitFor { page.findViewById<View>(R.id.recordButton).takeIf { it.hasOnClickListeners() } }
        record.performClick()
        waitFor { speech.takes.firstOrNull()?.takeIf { read >= pcm.size } }
        record.performClick()

        // the page's line is what the speech server hears, with all the microphone gave
        val take = waitFor { speech.takes.singleOrNull()?.takeIf { it.audio.size() >= pcm.size } }
        assertEquals("白日依山尽", take.meta.getJSONObject("meta").getJSONObject("content").getString("spoken_text"))
        // Exactly 32000 bytes: the upload carries what the source gave, no more and no less.
        assertEquals(32000, take.audio.size())
    }

    @Test
    fun aCourseThePoemServiceDoesNotKnowStillOpensItsEntries() {
        // Course 399 is one the stub poem service has no info for.
        val main = openCourse(399)
        // the poem info failed: the loading is gone, nothing is filled in, and the entries still work
        assertEquals("", main.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(false, main.findViewById<View>(R.id.leftStarImageView).isSelected)
        tap(main.findViewById(R.id.exerciseImageView))
        val follow = nextStarted(ExtendLearningActivity::class.java)
        // The exercise entry starts learning with type 1 and its own session.
        assertEquals(1, follow.getIntExtra("learn_type", -1))
        assertEquals("30121", (follow.getSerializableExtra("session") as Session2).id)
    }
}
