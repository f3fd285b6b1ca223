/*
 * Plays a course package through the real screens under Robolectric against a local course server.
 * Navigation goes through ARouter, the download screen hands off to the session screen, and the
 * questions are driven by taps and touch events. setUp repeats the application's start-up work,
 * points the backend at the stub, makes every media clip last 300 ms and pauses the choreographer.
 * With the choreographer paused, frames and animations move only as waitFor advances the main
 * looper's clock. A listener on the question container records the class of each question view in
 * the order shown.
 */
package com.ixtavan.maodou.extern_course

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.maodou.extern_course.manager.CourseManagerV3
import com.ixtavan.maodou.extern_course.question.view.collectwordcards.card.QWordCardsCollectCard
import com.ixtavan.maodou.extern_course.ui.ExternCourseActivity
import com.ixtavan.maodou.extern_course.ui.ExternSessionActivity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.ExternCourseServer
import java.time.Duration

/**
 * A landscape 800×480 dp screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class ExternCourseTest {

    private lateinit var server: ExternCourseServer
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // what the application sets up at start
        AppConfig.init(app, "test", 0)
        // Must run before anything reads MMKV storage.
        MMKV.initialize(app)
        SpeechFacade.init(app, "test")
        ARouter.init(app)
        server = ExternCourseServer().start()
        // Set before RetrofitClient.reset, so the rebuilt client talks to the stub.
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        // the host plays every clip in 300 ms, and draws frames only as the clock runs
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // Paused frames make animation timing depend only on the looper clock that waitFor moves.
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theLightExperienceDownloadsItsPackageAndPlaysItsSessionToTheEnd() {
        // what the RN bridge's openLightExperience does for appId 5
        ARouter.getInstance().build("/extern/ExternCourseActivity")
            .withString("sourcePackageUrl", server.coursePackageUrl("extern_course"))
            .navigation(app)
        // Builds the download screen from the intent ARouter started on the application.
        val course = Robolectric.buildActivity(ExternCourseActivity::class.java, shadowOf(app).nextStartedActivity).setup()

        // nextStartedActivity consumes the intent, so this returns the first activity started
        // after the download screen.
        val sessionIntent = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(ExternSessionActivity::class.java.name, sessionIntent.component?.className)
        assertEquals(true, course.get().isFinishing)
        // The package was fetched exactly once.
        assertEquals(1, server.downloads["extern_course"])
        val title = sessionIntent.getStringExtra("course_title")!!
        // The session intent carries only the title, and the downloaded course is looked up in the
        // cache by that title.
        assertEquals(5001, CourseManagerV3.getCourseFromCache(title)?.courseModel?.courseId)

        val activity = Robolectric.buildActivity(ExternSessionActivity::class.java, sessionIntent).setup().get()
        val container = activity.findViewById<ViewGroup>(R.id.questionContainer)
        val shown = mutableListOf<String>()
        // Adds each new child's class name, so the list records the order in which questions were
        // shown.
        container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                shown += child.javaClass.simpleName
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
        })

        // the choice: the right option is tapped once the stem has been read
        val options = waitFor {
            // Ready once both options are laid out and the overlay is gone, which is what the
            // existing comment means by the stem having been read.
            container.findViewById<RecyclerView>(R.id.recyclerView)
                ?.takeIf { it.childCount == 2 && activity.findViewById<View>(R.id.overLayView).visibility == View.GONE }
        }
        // Finds the laid-out option row whose text matches; first throws if none does.
        fun option(text: String) = (0 until options.childCount).map { options.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.wordSelectionText).text == text }
        // a wrong option only shakes
        option("低头思故乡").performClick()
        // One second of looper clock lets the wrong-option reaction play out; only the first
        // question has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("QChoiceHasBoardView"), shown)
        option("疑是地上霜").performClick()

        // the voice question asks for the microphone; without it the reading fails twice and moves on
        val cards = waitFor {
            // Waits until the word-card question's container is attached to the window.
            container.findViewById<ViewGroup>(R.id.cardsContainer)?.takeIf { it.isAttachedToWindow }
        }
        // The permission prompt layout is visible because RECORD_AUDIO is never granted here.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.requestLayoutRoot).visibility)
        // the word cards: each is pressed and flies into the box
        for (i in 0 until 2) {
            // A card is ready only when it is visible and its parent accepts clicks.
            val card = waitFor {
                (cards.getChildAt(i) as QWordCardsCollectCard).takeIf {
                    it.visibility == View.VISIBLE && (cards.parent as View).isClickable
                }
            }
            // A down and an up at the card's centre make a press.
            touch(card, MotionEvent.ACTION_DOWN)
            touch(card, MotionEvent.ACTION_UP)
            // A card that has flown into the box becomes INVISIBLE, so each press is confirmed
            // before the next.
            waitFor { card.takeIf { it.visibility == View.INVISIBLE } }
        }

        // the mind map and the picture book play by themselves; then the session ends
        waitFor(60_000) { activity.takeIf { it.isFinishing } }
        // The five question views were shown in this order and no others were shown.
        assertEquals(
            listOf("QChoiceHasBoardView", "QVoiceView", "QWordCardsCollectRootView", "QMindMapQuestionRootView", "QReadPictureBooksRootView"),
            shown
        )
        // The session's completion text is shown in the description view.
        assertEquals("知识拓展完成啦", activity.findViewById<android.widget.TextView>(R.id.description).text.toString())
    }

    @Test
    fun aPackageThatCannotBeDownloadedClosesTheScreenWithoutASession() {
        // The server has no package under this name, so the download fails.
        ARouter.getInstance().build("/extern/ExternCourseActivity")
            .withString("sourcePackageUrl", server.coursePackageUrl("no_such_course"))
            .navigation(app)
        val course = Robolectric.buildActivity(ExternCourseActivity::class.java, shadowOf(app).nextStartedActivity).setup()

        // The screen closes by itself; no session activity was started.
        waitFor { course.get().takeIf { it.isFinishing } }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    /**
     * The down time and event time are both now; the event is recycled after dispatch because
     * obtain takes it from a pool.
     */
    private fun touch(view: View, action: Int) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, view.width / 2f, view.height / 2f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /** Runs the main looper (and the clock) until [what] gives a value. */
    private fun <T> waitFor(timeoutMs: Long = 20_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Advances the looper clock by 50 ms and runs what falls due, which drives delays and
            // paused frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Returns the first non-null value; the timeout counts wall-clock time, not looper
            // time, and ends in an AssertionError.
            what()?.let { return it }
            Thread.sleep(2)
        }
        throw AssertionError("timed out")
    }
}
