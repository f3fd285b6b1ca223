/*
 * Drives the study report screens against the backend's StudyReportArea. Each test first records
 * on the server which courses its user finished. It opens a report screen by route, then follows
 * the started intents into the web report, or the popup and retry paths, and checks the reportId,
 * courseId and course_first_id they carry. setUp must run CourseTestHost.setUp before it points
 * the web URL at the backend and sets the user and course 101. All report lookups go through the
 * per-test uid.
 */
package com.baijiahulian.maodou.ui

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.CourseTestHost
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import com.baijiahulian.maodou.dialog.NoticeStudyReportDismissEvent
import com.baijiahulian.maodou.dialog.StageStudyReportRetainDialog
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.manager.CourseManager
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.StudyReportArea

/**
 * The landscape qualifiers set the screen size the report screens lay out for; the plain
 * Application replaces the app's own application class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h600dp-land")
class StudyReportTest {

    // the backend stand-in lives as long as the JVM: each test is a user of its own
    private val uid = "3${users.incrementAndGet()}"
    /**
     * A getter, so the area is looked up on each use from the backend that CourseTestHost.setUp
     * prepared.
     */
    private val area: StudyReportArea get() = CourseTestHost.backend.area()

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        // The web report URLs are built from this property, which is why the URL check starts with
        // the backend's url.
        System.setProperty("maodou.webUrl", CourseTestHost.backend.url)
        AuthManager.instance.userInfo = UserInfo(uid = uid, userId = uid)
        // Every test opens a report for course 101, so what each one varies is which courses the
        // server records as finished.
        CourseManager.instance.courseId = 101
    }

    @After
    fun tearDown() {
        // Cleared so later tests in the same JVM do not build URLs on this backend.
        System.clearProperty("maodou.webUrl")
    }

    /** The web page a report screen started, opened as the system would. */
    private inline fun <reified T : Activity> started(from: Activity): ActivityController<T> {
        // nextStartedActivity removes the intent it returns from the queue, so each call looks at
        // a later start.
        val next = waitFor { shadowOf(from).nextStartedActivity }
        assertEquals(T::class.java.name, next.component!!.className)
        // The activity is built from the captured intent, so it gets exactly the extras the report
        // screen put in.
        return Robolectric.buildActivity(T::class.java, next).setup()
    }

    private fun loadedUrl(page: Activity): String {
        val webView = page.findViewById<WebView>(R.id.webView)
        // Waits until a URL carrying reportId is loaded, which skips any load made before the
        // report id was known.
        return waitFor { shadowOf(webView).lastLoadedUrl?.takeIf { "reportId" in it } }
    }

    /**
     * single() fails unless exactly one report maps to this uid and course; the key is the report
     * id. For uid "31" and course 101, the entry whose value is ("31", 101) gives its key.
     */
    private fun reportIdOf(courseId: Int): Int = area.reports.entries.single { it.value == (uid to courseId) }.key

    @Test
    fun theCourseScreensReportOpensTheWebReportOfTheServersReport() {
        area.finish(uid, 101)
        // as CourseActivity opens the study report entry (id "8")
        val report = StartHost.open<StudyReportActivity>(app, ARouter.getInstance().build("/ui/StudyReportActivity")
            .withString("key_video_url", "")
            .withString("course_session_name", "第一周")
            .withString("from", "CourseActivity")).setup().get()
        val web = started<StudyReportWebViewActivity>(report)
        assertTrue(report.isFinishing)

        val url = loadedUrl(web.get())
        // The URL is passed as the assertion message, so a failure shows the full address that was
        // loaded.
        assertTrue(url, url.startsWith("${CourseTestHost.backend.url}/studyreport?reportId=${reportIdOf(101)}&courseId=101&uid=$uid"))
    }

    @Test
    fun theLovePoemCoursesReportMakesTheReportAndOpensItsWebReport() {
        area.finish(uid, 100)
        area.finish(uid, 101)
        // as MaodouLovePoemCourseActivity opens it once the course is done (progress 100)
        val report = StartHost.open<MaodouLovePoemStudyReportActivity>(app, ARouter.getInstance().build("/ui/MaodouLovePoemStudyReportActivity")
            .withString("key_video_url", "")
            .withBoolean("need_create_studyreport", true)
            .withString("course_session_name", "第一周")
            .withString("from", "MaodouLovePoemCourseActivity")
            .withInt("activity_id", 0)).setup().get()
        val web = started<MaodouLovePoemStudyReportWebViewActivity>(report)
        // the web report is opened once, not a second time through initPlayer
        assertNull(shadowOf(report).nextStartedActivity)
        assertTrue(report.isFinishing)
        // The home's course state map holds 2 for course 101 once the report was created.
        assertEquals(2, HomePoemActivity.courseStateMap[101])
        // the report names the first course the child finished, as the server counts them
        assertEquals(100, web.intent.getIntExtra("course_first_id", 0))
        assertTrue(loadedUrl(web.get()).contains("reportId=${reportIdOf(101)}&courseId=101"))
    }

    @Test
    fun theExperienceCoursesReportShowsThePopupFirstThenTheWebReport() {
        area.finish(uid, 101)
        // as a session that ends the course opens it (no preview or parent video)
        val controller = StartHost.open<StudyReportActivity>(app, ARouter.getInstance().build("/ui/StudyReportActivity")
            .withString("course_session_name", "第一周")
            .withString("from", "SessionActivity")).setup()
        // the first course finished is the experience course: the server's popup goes first
        assertEquals(RouteActivity::class.java.name, waitFor { shadowOf(app).nextStartedActivity }.component?.className)
        // While the popup is up, the report screen has started nothing of its own.
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // the popup closes, the child comes back: the web report
        EventBus.getDefault().post(NoticeStudyReportDismissEvent())
        // After the dismiss event, this pause and resume cycle acts out the return to the screen;
        // the web report is expected only after it.
        controller.pause().resume()
        val web = started<StudyReportWebViewActivity>(controller.get())
        // 101 is the only course finished, so it is also the first one.
        assertEquals(101, web.intent.getIntExtra("course_first_id", 0))
        assertTrue(loadedUrl(web.get()).contains("reportId=${reportIdOf(101)}"))
    }

    @Test
    fun backOnTheWebReportAsksOnceADayBeforeLeaving() {
        area.finish(uid, 101)
        // as the course screen's report opens it
        val web = StartHost.open<StudyReportWebViewActivity>(app, ARouter.getInstance().build("/ui/StudyReportWebViewActivity")
            .withString("course_session_name", "第一周")
            .withString("from", "CourseActivity")
            .withInt("activity_id", 0)
            .withInt("course_progress", 100)
            .withBoolean("course_is_exp", false)
            .withInt("course_first_id", 101)).setup().get()
        // The page must have loaded its report before back is pressed.
        loadedUrl(web)

        web.onBackPressed()
        // The wait returns once a retain dialog is among the fragments, since firstOrNull gives
        // null until then.
        waitFor { (web as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<StageStudyReportRetainDialog>().firstOrNull() }
        assertTrue(!web.isFinishing)
        // "continue" keeps the report open
        val dialog = web.supportFragmentManager.fragments.filterIsInstance<StageStudyReportRetainDialog>().single()
        dialog.requireView().findViewById<View>(R.id.rightBtn).performClick()
        // takeIf turns false into null, so the wait lasts until the dialog is gone.
        waitFor { web.supportFragmentManager.fragments.none { it is StageStudyReportRetainDialog }.takeIf { it } }
        assertTrue(!web.isFinishing)

        // asked already today: back leaves
        web.onBackPressed()
        // The second back on the same day finishes the page without a dialog.
        assertTrue(web.isFinishing)
    }

    @Test
    fun aReportTheServerCannotMakeShowsTheNetworkErrorAndARetryLoadsIt() {
        // the server has no record of the course being finished yet
        area.finish(uid, 100)
        // Only course 100 is recorded, while the setUp course is 101, so creating the report
        // fails.
        val report = StartHost.open<MaodouLovePoemStudyReportActivity>(app, ARouter.getInstance().build("/ui/MaodouLovePoemStudyReportActivity")
            .withString("key_video_url", "")
            .withBoolean("need_create_studyreport", true)
            .withString("course_session_name", "第一周")
            .withString("from", "MaodouLovePoemCourseActivity")
            .withInt("activity_id", 0)).setup().get()
        // Searches the whole window for the network error text and waits until it is visible.
        val error = waitFor { findText(report.window.decorView, app.getString(R.string.library_network_error))?.takeIf { it.isShown } }
        assertNull(shadowOf(report).nextStartedActivity)

        // The server records course 101 before the retry, so the second attempt can make the
        // report.
        area.finish(uid, 101)
        (error.parent as View).performClick()
        val web = started<MaodouLovePoemStudyReportWebViewActivity>(report)
        // not the first course finished: no popup, and the report names the first one
        assertEquals(100, web.intent.getIntExtra("course_first_id", 0))
        // Drains every queued start; none may be RouteActivity, because 101 was not the first
        // course finished and no popup is due.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == RouteActivity::class.java.name })
    }

    /**
     * Depth-first search of the view tree. It returns the first TextView whose text equals the
     * string exactly, or null when none does.
     */
    private fun findText(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    companion object {
        /**
         * Lives in the companion object, so it counts across test instances: the first instance
         * gets uid "31", the next "32", and so on.
         */
        private val users = java.util.concurrent.atomic.AtomicInteger()
    }
}
