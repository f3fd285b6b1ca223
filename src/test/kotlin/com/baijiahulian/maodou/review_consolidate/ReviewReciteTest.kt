/*
 * Runs the recite flow from start to finish for user 32, whom the memory area puts in recite mode.
 * The microphone is fed from a file: each new recorder reads one second of tone, then one second
 * of silence, then nothing. For each of today's two cards, the test taps the guide, starts
 * recording, waits until the file is used up, stops, waits for the speech server to receive the
 * take, and records its spoken text. It then checks the finish screen, the reports kept in the
 * course area, and the one recitation per card kept in the picture area.
 */
package com.baijiahulian.maodou.review_consolidate

import android.Manifest
import android.media.AudioRecord
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.review_consolidate.view.QReviewReciteQuestionView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.CourseArea
import stubs.server.PictureArea
import stubs.server.SpeechEvalServer
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class ReviewReciteTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own started server, and
     * tearDown stops it. The name in the set is the same one passed to startAfterConsent.
     */
    private val speech = SpeechEvalServer(setOf("maodou-app")).start()
    @Volatile private var drained = false

    @Before
    fun setUp() {
        MemoryTestHost.setUp("32")
        CourseManagerV3.clearCourseCache()
        val app = MemoryTestHost.app
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Points the app's speech evaluation at this server. tearDown clears the property so that
        // later tests in the JVM do not inherit it.
        System.setProperty("maodou.speechUrl", speech.url)
        StartHost.startAfterConsent(app, "maodou-app")
        // Every media file reports a 300 ms duration with no preparation delay, so prompts and
        // playback end quickly.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // each take the microphone hears: 1 s of a tone, then 1 s of silence
        val rate = 16000
        // At 16000 samples a second and two bytes a sample, 64000 bytes hold two seconds. Only the
        // first 16000 samples are written below; the rest stay zero, which is the silent second.
        val pcm = ByteArray(rate * 2 * 2)
        for (i in 0 until rate) {
            // A 440 Hz sine wave with an amplitude of 12000, which stays inside the signed 16-bit
            // range.
            val v = (sin(2 * Math.PI * 440 * i / rate) * 12000).toInt()
            // Stores each sample little-endian: the low byte first, then the high byte.
            pcm[2 * i] = v.toByte(); pcm[2 * i + 1] = (v shr 8).toByte()
        }
        // 44 zero bytes sit in front of the samples where a header would go. Each source skips
        // them with seek(44), so only samples reach the recorder.
        val wav = File(app.cacheDir, "reading.wav").apply { writeBytes(ByteArray(44) + pcm) }
        ShadowAudioRecord.setSourceProvider(object : ShadowAudioRecord.AudioRecordSourceProvider {
            // Robolectric asks for the source at each read: one source (file position) per recorder
            private val sources = HashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()

            // Reads can come from recorder threads other than the test thread, so the map is
            // guarded.
            override fun get(record: AudioRecord): ShadowAudioRecord.AudioRecordSource = synchronized(sources) {
                // Each recorder keeps one open file and its position, so repeated reads continue
                // where they stopped, while a new take's recorder starts again at the first
                // sample.
                sources.getOrPut(record) {
                    val raf = RandomAccessFile(wav, "r").apply { seek(44) }
                    object : ShadowAudioRecord.AudioRecordSource {
                        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                            val n = raf.read(data, offset, size)
                            // At the end of the file, read returns -1. The source then marks the
                            // take as drained, pauses 5 ms so the reading loop does not spin, and
                            // reports 0 bytes.
                            if (n <= 0) { drained = true; Thread.sleep(5); return 0 }
                            return n
                        }
                    }
                }
            }
        })
    }

    @After
    fun tearDown() {
        speech.stop()
        System.clearProperty("maodou.speechUrl")
    }

    @Test
    fun todaysCardsAreRecitedOneByOneAndEndOnTheirStars() {
        // an older child: the review opens the recite instead of the memory game
        MemoryTestHost.memory.reciteMode("32")
        val review = StartHost.open<ReviewConsolidateActivity>(MemoryTestHost.app,
            ARouter.getInstance().build("/review/ReviewConsolidateActivity")).setup().get()
        val today = review.findViewById<RecyclerView>(R.id.todayTaskRecyclerView)
        MemoryTestHost.waitFor { (today.adapter?.itemCount ?: 0).takeIf { it > 0 } }
        review.findViewById<View>(R.id.startReviewBtn).performClick()
        val next = MemoryTestHost.waitFor { shadowOf(review.application).nextStartedActivity }
        assertEquals(ReviewReciteActivity::class.java.name, next.component!!.className)

        // Built from the started intent so the recite page gets the same card extras the review
        // passed on.
        val screen = Robolectric.buildActivity(ReviewReciteActivity::class.java, next).setup().get()
        val poems = mutableListOf<String>()
        repeat(2) {
            // each card opens on its guide; a tap on it starts the card's recitation
            MemoryTestHost.waitFor { screen.findViewById<View>(R.id.guideConstraintLayout).takeIf { it.visibility == View.VISIBLE } }
            screen.findViewById<View>(R.id.guideImageView).performClick()
            val view = MemoryTestHost.waitFor {
                screen.findViewById<FrameLayout>(R.id.questionContainer).getChildAt(0) as? QReviewReciteQuestionView
            }
            // The record button gets its listener only once the card's prompt is ready, so
            // clicking earlier would do nothing.
            val record = MemoryTestHost.waitFor { view.findViewById<View>(R.id.recordButton).takeIf { it.hasOnClickListeners() } }
            // The count before this card's take, so the wait below notices only the new take.
            val takes = speech.takes.size
            // Reset for each card, because the flag is still true from the previous take.
            drained = false
            record.performClick()
            MemoryTestHost.waitFor { drained.takeIf { it } }
            // The second click stops the take only after all two seconds of audio have been read.
            record.performClick()
            MemoryTestHost.waitFor { (speech.takes.size > takes).takeIf { it } }
            // The spoken text sits under meta.meta.content.spoken_text in the JSON the server
            // received with the take.
            poems += speech.takes.last().meta.getJSONObject("meta").getJSONObject("content").getString("spoken_text")
            // the report's stars show, then the next card comes
            MemoryTestHost.waitFor { screen.findViewById<View>(R.id.magicStoneView).takeIf { it.visibility == View.VISIBLE } }
            // Waiting for visible and then gone makes sure the star report has closed before the
            // next card's guide is awaited.
            MemoryTestHost.waitFor { screen.findViewById<View>(R.id.magicStoneView).takeIf { it.visibility == View.GONE } }
            Unit
        }
        assertEquals(listOf("床前明月光", "春眠不觉晓"), poems)

        MemoryTestHost.waitFor { screen.findViewById<View>(R.id.finishConstraintLayout).takeIf { it.visibility == View.VISIBLE } }
        // two of five characters voiced and half the third: 50, two stars a card
        val reports = MemoryTestHost.backend.area<CourseArea>().reports.filter { it.uid == "32" }
        assertEquals(listOf(50, 50), reports.map { it.score })
        assertEquals(listOf(2, 2), reports.map { it.stoneVal })
        val cards = next.getParcelableArrayListExtra<CardBean>("course_map")!!
        // One report per card, in the cards' order.
        assertEquals(listOf(20102, 20202), reports.map { it.sessionId })
        // each take is kept as the card's recitation
        val pictures = MemoryTestHost.backend.area<PictureArea>()
        // The recitations are looked up by each card's questionId from the intent's course_map.
        assertEquals(listOf(1, 1), cards.map { pictures.recitations("32", it.questionId).size })
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.finishRecyclerView).adapter!!.itemCount)
    }
}
