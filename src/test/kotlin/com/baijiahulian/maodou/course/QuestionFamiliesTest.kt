/*
 * Robolectric tests that play entries of the cached test package in SessionActivity, drive the
 * question views found in questionContainer, and compare the reports the stub backend received.
 * setUp opens CourseActivity and waits until the package is in CourseManagerV3's cache; tearDown
 * clears that cache. play opens a session at an entry and position, runs the test's block on the
 * container, waits for ResultActivity, then waits for the expected number of new reports. The last
 * test opens the session itself and checks when a choice's answer timer starts.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import com.baijiahulian.maodou.course.question.birdge.CocosBridge
import com.baijiahulian.maodou.course.question.v3.view.QCocosLongPressView
import com.baijiahulian.maodou.course.question.v3.view.QCocosPullPressView
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.question.view.VoiceQuestionView
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/**
 * The question views inside a session, as the session player runs them: each entry of the test
 * package is played from its first question to the result screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class QuestionFamiliesTest {

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        // the package is downloaded and cached the way the lesson list does it
        StartHost.open<CourseActivity>(app, CourseTestHost.coursePostcard()).setup()
        // Waits until the cache returns the package under Constants.courseTitle, so every session
        // opened later finds it.
        waitFor { CourseManagerV3.getCourseFromCache(com.baijiahulian.maodou.utils.Constants.courseTitle) }
    }

    @After
    fun tearDown() {
        // Clearing the cache keeps one test's package from carrying over into the next test's
        // setUp.
        CourseManagerV3.clearCourseCache()
    }

    /**
     * Returns this session's reports as (questionId, stoneVal) pairs sorted by question id. For
     * example, 2103 arriving before 2101 still gives [(2101, 2), (2103, 3)], so the assertions do
     * not depend on arrival order.
     */
    private fun play(entryId: Int, position: Int, reports: Int, block: (ViewGroup) -> Unit): List<Pair<Int, Int>> {
        // Reports already on the stub are counted, so that only the ones this session adds are
        // returned.
        val before = CourseTestHost.courseArea.reports.size
        val activity = StartHost.open<SessionActivity>(app, CourseTestHost.sessionPostcard(entryId, position)).setup().get()
        block(activity.findViewById(R.id.questionContainer))
        // nextStartedActivity takes each started intent off the shadow's queue, so intents for
        // other screens are passed over while polling for up to 30 s.
        waitFor(30_000) { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ResultActivity::class.java.name } }
        // each report travels on its own request, so they may arrive in any order and after the result
        waitFor { CourseTestHost.courseArea.reports.takeIf { it.size >= before + reports } }
        return CourseTestHost.courseArea.reports.drop(before).map { it.questionId to it.stoneVal }.sortedBy { it.first }
    }

    @Test
    fun aCharacterPickedAfterAWrongTryThenWritten() {
        // Entry 2 at position 1; two reports are expected.
        val reports = play(2, 1, reports = 2) { container ->
            val options = waitFor {
                // Waits until the option list has laid out both options.
                container.findViewById<CommonChoiceOptionView>(R.id.optionView)?.recyclerView?.takeIf { it.childCount == 2 }
            }
            fun option(text: String) = (0 until options.childCount).map { options.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.wordSelectionText).text == text }
            // Per the test's name, the first tap is the wrong try and the second is the pick; 2101
            // is then expected to report stoneVal 2.
            option("日").performClick()
            option("月").performClick()
            // The next question's tap target is recognised by its class's simple name.
            val pad = waitFor { container.findViewById<View>(R.id.questionTapTarget)?.takeIf { it.javaClass.simpleName == "WritePad" } }
            val done = container.findViewById<View>(R.id.doneButton)
            // nothing written yet: the button does not answer
            done.performClick()
            // A touch on the pad gives it something written, so this second tap on done answers
            // the question (2103 reports 3).
            CourseTestHost.touch(pad)
            done.performClick()
        }
        assertEquals(listOf(2101 to 2, 2103 to 3), reports)
    }

    @Test
    fun picturesInThePoemsOrderThenAClapAndALightSpot() {
        // Entry 3 at position 2; three reports are expected.
        val reports = play(3, 2, reports = 3) { container ->
            val pictures = waitFor { container.findViewById<RecyclerView>(R.id.poetryRv)?.takeIf { it.childCount == 3 } }
            fun picture(text: String) = (0 until pictures.childCount).map { pictures.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.textContentView).text == text }
            // The first touch is out of order. The three after it follow the poem's order, and
            // 3101 is expected to report 2.
            CourseTestHost.touch(picture("疑是地上霜"))
            CourseTestHost.touch(picture("床前明月光"))
            CourseTestHost.touch(picture("疑是地上霜"))
            CourseTestHost.touch(picture("低头思故乡"))
            // The tap target's class tells the questions apart: FontTextView for the clap and a
            // plain View for the light spot.
            waitFor { container.findViewById<View>(R.id.questionTapTarget)?.takeIf { it.javaClass.simpleName == "FontTextView" } }
                .performClick()
            waitFor { container.findViewById<View>(R.id.questionTapTarget)?.takeIf { it.javaClass.simpleName == "View" } }
                .performClick()
        }
        assertEquals(listOf(3101 to 2, 3102 to 3, 3103 to 3), reports)
    }

    @Test
    fun readingsAloudWithoutTheMicrophoneFailEachTryAndMoveOnAfterTheLast() {
        // Recording permission is denied, so every press of the record button is a failed try.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val reports = play(5, 3, reports = 4) { container ->
            var last: View? = null
            repeat(4) {
                // A view counts as ready once it is a new VoiceQuestionView whose record button
                // has a click listener.
                val view = waitFor {
                    (container.getChildAt(0) as? VoiceQuestionView)
                        ?.takeIf { it !== last && it.findViewById<View>(R.id.recordButton).hasOnClickListeners() }
                }
                // MAX_TRIES presses use up every try, after which the session moves on.
                repeat(VoiceQuestionView.MAX_TRIES) { view.findViewById<View>(R.id.recordButton).performClick() }
                last = view
            }
        }
        // the speaking question, the follow-read line, the recited poem and the character: each after
        // three failed tries
        assertEquals(listOf(5101 to 1, 5102 to 1, 5103 to 1, 5104 to 1), reports)
    }

    @Test
    fun aChoiceLeftTillTheTimeIsUpThenCocosGamesWithTheWrongTriesTheyCount() {
        // Entry 4 at position 4; three reports are expected.
        val reports = play(4, 4, reports = 3) { container ->
            val options = waitFor {
                container.findViewById<CommonChoiceOptionView>(R.id.optionView)?.recyclerView?.takeIf { it.childCount == 2 }
            }
            (0 until options.childCount).map { options.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.wordSelectionText).text == "白云" }.performClick()
            // no second tap: the two-second countdown runs out
            fun bridge(type: Class<*>) = waitFor {
                container.getChildAt(0)?.takeIf { type.isInstance(it) }?.findViewById<WebView>(R.id.cocosWebView)
                    ?.let { shadowOf(it).getJavascriptInterface("maodou") as CocosBridge? }
            }
            val longPress = bridge(QCocosLongPressView::class.java)
            // Each page says it is ready before it says it is done.
            longPress.animationInteractionReady("{}")
            // An errorCount of 1 is expected to give 4102 a stoneVal of 2; the pull page, done
            // with no error count, is expected to give 4103 a stoneVal of 3.
            longPress.animationInteractionDone("{\"errorCount\":1}")
            // a page that says it is done again is not counted twice
            longPress.animationInteractionDone("{\"errorCount\":0}")
            val pull = bridge(QCocosPullPressView::class.java)
            pull.animationInteractionReady("{}")
            pull.animationInteractionDone()
        }
        // 4101, left until its time ran out, reports 1.
        assertEquals(listOf(4101 to 1, 4102 to 2, 4103 to 3), reports)
    }

    @Test
    fun aChoicesAnswerTimeStartsOnceItsQuestionHasBeenRead() {
        // the question's stem is read for 3 s; the answer time is 2 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Opened directly rather than through play, so the test can check timing before the result
        // screen.
        val activity = StartHost.open<SessionActivity>(app, CourseTestHost.sessionPostcard(4, 4)).setup().get()
        val container = activity.findViewById<ViewGroup>(R.id.questionContainer)
        waitFor { container.findViewById<CommonChoiceOptionView>(R.id.optionView)?.recyclerView?.takeIf { it.childCount == 2 } }

        // 2.5 s of main-looper time is past the 2 s answer time but still inside the 3 s stem. The
        // sleep lets background threads post their work, and idle() then runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        // No 4101 report yet: if the timer had started when the question showed, the 2 s would
        // already have run out.
        assertEquals(emptyList<Int>(), CourseTestHost.courseArea.reports.map { it.questionId }.filter { it == 4101 })
        // Once more time passes, the report must arrive.
        waitFor { CourseTestHost.courseArea.reports.firstOrNull { it.questionId == 4101 } }
    }
}
