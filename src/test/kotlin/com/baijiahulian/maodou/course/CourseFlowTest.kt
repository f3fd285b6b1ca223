package com.baijiahulian.maodou.course

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.birdge.CocosBridge
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.view.AudioRecorderView
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView
import com.ixtavan.ei.user.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.TosArea
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class CourseFlowTest {

    private lateinit var tos: TosArea

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        tos = CourseTestHost.backend.area()
        System.setProperty("maodou.tosUrl", tos.url)
    }

    @After
    fun tearDown() {
        CourseManagerV3.clearCourseCache()
    }

    @Test
    fun aCourseIsDownloadedItsFirstEntryPlayedThroughTheSmallStagesWorkToTheResultAndTheNextEntryOpens() {
        // the lesson list: the package is fetched and unpacked, the entries verified with the server
        val course = Robolectric.buildActivity(CourseActivity::class.java, CourseTestHost.courseIntent()).setup()
        val list = course.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.takeIf { it.childCount > 0 && it.adapter!!.itemCount == 7 } }
        assertEquals(1, CourseTestHost.packages.downloads["poem_course"])
        val first = list.getChildAt(0)
        assertEquals("诗词课", first.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(View.GONE, first.findViewById<View>(R.id.lockImageView).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.lockImageView).visibility)

        // a tap on the open entry goes to the session player with the entry
        first.findViewById<View>(R.id.rootLayout).performClick()
        val started = waitFor { CourseTestHost.startedSession() }
        assertEquals(listOf(1, 0, 101), listOf("session_id_key", "session_position_key", CourseActivity.COURSE_ID).map { started.getIntExtra(it, -1) })

        val session = Robolectric.buildActivity(SessionActivity::class.java, started).setup()
        val activity = session.get()
        val container = activity.findViewById<ViewGroup>(R.id.questionContainer)

        // the choice: a wrong option, then the right one
        val options = waitFor {
            container.findViewById<CommonChoiceOptionView>(R.id.optionView)?.recyclerView?.takeIf { it.childCount == 3 }
        }
        fun option(text: String) = (0 until options.childCount).map { options.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.wordSelectionText).text == text }
        option("雪").performClick()
        option("霜").performClick()

        // the bubbles: every one popped
        val bubbles = waitFor { container.findViewById<ViewGroup>(R.id.questionTapTarget)?.takeIf { it.childCount == 5 } }
        (0 until 5).forEach { bubbles.getChildAt(it).performClick() }

        // the bird game (a Cocos page): the page says it is done
        val bridge = waitFor {
            container.findViewById<WebView>(R.id.cocosWebView)?.let { shadowOf(it).getJavascriptInterface("maodou") as CocosBridge? }
        }
        bridge.animationInteractionReady("{}")
        bridge.animationInteractionDone("{\"errorCount\":0}")

        // the small stage: the reading is recorded
        val recorder = waitFor { container.findViewById<AudioRecorderView>(R.id.recorderView) }
        recorder.performClick()
        waitFor { recorder.takeIf { it.isRecording } }
        recorder.performClick()

        // the entry made a work: the small stage's result screen gets the take and the session
        val stageIntent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SmallStageRecordResultActivity::class.java.name } }
        assertTrue(activity.isFinishing)
        assertEquals(1202, (stageIntent.getSerializableExtra("current_question") as Question).id)
        val reports = waitFor { CourseTestHost.courseArea.reports.takeIf { it.size == 4 } }
        assertEquals(listOf(1101 to 2, 1102 to 3, 1201 to 3, 1202 to 3), reports.map { it.questionId to it.stoneVal })

        // finish (once the take is moved to its place in the work) uploads it and reports it as the work's audio
        ShadowChoreographer.setPaused(false)
        val stage = Robolectric.buildActivity(SmallStageRecordResultActivity::class.java, stageIntent).setup().get()
        val finish = stage.findViewById<View>(R.id.resultVideoFinishBtn)
        val key = "ops_audio/${AuthManager.instance.uid}/41/small_stage_audio.wav"
        waitFor(60_000) { if (finish.isEnabled) finish.performClick(); tos.objects[key] }
        waitFor { CourseTestHost.courseArea.opusReports.firstOrNull { it == Pair(41, key) } }

        // then the result screen gets the stars of the entry from the server
        val resultIntent = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ResultActivity::class.java.name } }
        assertTrue(stage.isFinishing)

        val result = Robolectric.buildActivity(ResultActivity::class.java, resultIntent).setup().get()
        waitFor(30_000) { result.takeIf { it.isFinishing } }
        assertEquals(3, CourseTestHost.courseArea.courses.getValue(101).first { it.id == "1" }.starVal)

        // back on the list, the next entry is open now
        waitFor { list.getChildAt(1).takeIf { it.findViewById<View>(R.id.lockImageView).visibility == View.GONE } }
        assertFalse(Constants.courseTitle.isEmpty())
    }

    @Test
    fun theResultPageShownAgainAfterAPauseMovesOnOnce() {
        // a session no entry of the server holds: the result is one star and no entry changes
        val intent = ResultActivity.getIntent(app, 0, 999, 1, 1, "第一周", 101, 0, SessionActivity.pageTag, sessionIdKey = 1)
        val page = Robolectric.buildActivity(ResultActivity::class.java, intent).setup()
        val star = page.get().findViewById<LottieAnimationView>(R.id.congratulationsStarView)
        waitFor { star.takeIf { it.isAnimating } }
        // left and back before the one-second star ends: the star and its voice start again
        page.pause().resume()
        waitFor { page.get().takeIf { it.isFinishing } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = generateSequence { shadowOf(app).nextStartedActivity }.toList()
        assertEquals(listOf(SessionActivity::class.java.name), next.map { it.component?.className })
    }
}
