package com.baijiahulian.maodou.learntools.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.media.AudioRecord
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.question.manager.initLearnQuestionConfig
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.data.vo.PicturePoem
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class PictureReciteTest {

    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
        private val area = backend.area<PictureArea>()
    }

    private val speech = SpeechEvalServer(setOf("maodou-app")).start()
    private lateinit var app: Application
    @Volatile private var drained = false

    private val book = PictureModel(id = 101, name = "jingyesi", version = 1).apply {
        poem = PicturePoem(title = "静夜思", contents = mutableListOf("床前明月光", "疑是地上霜"))
    }
    private val session = Session2().apply {
        id = "23"
        type = 8
        questions = mutableListOf(Question2().apply { id = 1; type = 9; poemText = "床前明月光，疑是地上霜。" })
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        System.setProperty("maodou.speechUrl", speech.url)
        // each take the microphone hears is a WAV the test makes: 1 s of a tone, then 1 s of silence
        val wav = File(app.cacheDir, "reading.wav").also { writeWav(it) }
        ShadowAudioRecord.setSourceProvider(object : ShadowAudioRecord.AudioRecordSourceProvider {
            // Robolectric asks for the source at each read: one source (file position) per recorder
            private val sources = HashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()

            override fun get(record: AudioRecord): ShadowAudioRecord.AudioRecordSource = synchronized(sources) {
                sources.getOrPut(record) {
                    val raf = RandomAccessFile(wav, "r").apply { seek(44) }
                    object : ShadowAudioRecord.AudioRecordSource {
                        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                            val n = raf.read(data, offset, size)
                            if (n <= 0) { drained = true; Thread.sleep(5); return 0 }
                            return n
                        }
                    }
                }
            }
        })
        // the book's main screen registers the learn question views before it opens these
        initLearnQuestionConfig()
    }

    @After
    fun tearDown() {
        speech.stop()
        System.clearProperty("maodou.speechUrl")
    }

    private fun writeWav(file: File, toneSamples: Int = 16000) {
        val rate = 16000
        val pcm = ByteArray(rate * 2 * 2)
        for (i in 0 until toneSamples) {
            val v = (sin(2 * Math.PI * 440 * i / rate) * 12000).toInt()
            pcm[2 * i] = v.toByte(); pcm[2 * i + 1] = (v shr 8).toByte()
        }
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size).array()
        file.writeBytes(header + pcm)
    }

    private fun <T> waitFor(timeoutMs: Long = 30_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun nextStarted(cls: Class<*>): Intent =
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == cls.name } }

    /** The challenge's start screen hands over to the recite screen, as the microphone is tapped. */
    private fun openRecite(): LearningActivity {
        // as the book's main screen opens it (LearnMainActivity.goToPictureRecite)
        val start = StartHost.open<PictureReciteActivity>(app, ARouter.getInstance().build("/ui/PictureReciteActivity")
            .withSerializable("session", session).withSerializable("pictureModel", book)).setup().get()
        // the same button tapped again within 500 ms (wall clock) is ignored, the last test's tap too
        Thread.sleep(510)
        start.findViewById<View>(R.id.microphoneImageView).performClick()
        val recite = nextStarted(LearningActivity::class.java)
        assertEquals(2, recite.getIntExtra("learn_type", -1))
        assertTrue(start.isFinishing)
        return Robolectric.buildActivity(LearningActivity::class.java, recite).setup().get()
    }

    private fun reciteAPage(view: QLearnReciteQuestionView) {
        val takes = speech.takes.size
        drained = false
        view.findViewById<View>(R.id.recordButton).performClick()
        waitFor { drained.takeIf { it } }
        view.findViewById<View>(R.id.recordButton).performClick()
        waitFor { (speech.takes.size > takes).takeIf { it } }
    }

    @Test
    fun aBookIsRecitedPageByPageIntoOneVideoAndScored() {
        StartHost.startAfterConsent(app, "maodou-app")
        val screen = openRecite()
        val view = screen.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0) as QLearnReciteQuestionView
        waitFor { view.findViewById<View>(R.id.recordButton).takeIf { it.hasOnClickListeners() } }
        assertEquals("床前明月光", view.findViewById<TextView>(R.id.stemText).text.toString())
        reciteAPage(view)
        waitFor { view.findViewById<TextView>(R.id.stemText).text.toString().takeIf { it == "疑是地上霜" } }
        // the second page is read whole: 2 s of the tone
        writeWav(File(app.cacheDir, "reading.wav"), 32000)
        reciteAPage(view)

        // the takes are joined into the recitation's video, which is uploaded before the result opens
        val result = nextStarted(PictureReciteResultActivity::class.java)
        assertEquals(listOf("床前明月光", "疑是地上霜"), speech.takes.map { it.meta.getJSONObject("meta").getJSONObject("content").getString("spoken_text") })
        val recited = result.getSerializableExtra("recite_result_model") as PictureReciteModel
        // the tone covers two characters and half the third of the first line (50, the last three
        // wrong) and all of the second (100, an entry with none wrong): three wrong characters in all
        assertEquals(listOf(50, 100), recited.scores)
        assertEquals(mapOf(0 to listOf(2, 3, 4), 1 to emptyList<Int>()), recited.errorMap)
        assertEquals(3, PictureScoreUtils.calculateScore(recited).errorCount)
        val video = File(result.getStringExtra("videoLocalPath")!!)
        assertTrue(video.length() > 0)
        val kept = area.recitations("7", 101).single()
        assertTrue(kept.audioBytes > 0)
        assertEquals("75", kept.fields["score"])
        assertEquals("3", kept.fields["wrongCnt"])
    }

    @Test
    fun aRefusedEvaluationShowsItsErrorAndKeepsThePage() {
        // an app id the evaluation server does not know
        StartHost.startAfterConsent(app, "other-app")
        val screen = openRecite()
        val view = screen.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0) as QLearnReciteQuestionView
        waitFor { view.findViewById<View>(R.id.recordButton).takeIf { it.hasOnClickListeners() } }
        view.findViewById<View>(R.id.recordButton).performClick()
        // the server's refusal (4001) shows on the page
        assertEquals("4001", waitFor { view.findViewById<TextView>(R.id.resultText).text.toString().takeIf { it.isNotEmpty() } })

        assertEquals("床前明月光", view.findViewById<TextView>(R.id.stemText).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(emptyList<Any>(), area.recitations("7", 101))
        assertTrue(!screen.isFinishing)
    }
}
