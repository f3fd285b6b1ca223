/*
 * Robolectric tests of the poem course activity, opened by its own route. They check that the list
 * shows the server's entries, that an open entry starts the session player and is reported as
 * attendance, that each cached entry keeps only the sessions in its verify list, and that a first
 * login with a guide course address opens that course's first entry with no tap. The private
 * coursePostcard builds the route with literal extra keys, and openList waits for the seven rows
 * that every test needs. After each test the course cache is cleared and the first-login flag is
 * reset, because both are static state shared across tests.
 */
package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h600dp-land")
class MaodouLovePoemCourseTest {

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        CourseManagerV3.clearCourseCache()
        // The guide-course test sets this flag to true, and resetting it here keeps it from
        // carrying into later tests in the same JVM.
        Constants.isFirstLogin = false
    }

    /** The route the poem home opens the activity course with, and its extras. */
    private fun coursePostcard(): Postcard = ARouter.getInstance().build("/course/MaodouLovePoemCourseActivity")
        .withInt("course_id", 101)
        .withInt("course_week_id", 1)
        .withString("course_title", "静夜思")
        .withString("course_session_name", "第一周")
        .withString("course_url", CourseTestHost.packages.packageUrl("poem_course"))
        .withLong("course_version", 1L)
        .withInt("course_progress", 0)

    private fun openList(): RecyclerView {
        val course = StartHost.open<MaodouLovePoemCourseActivity>(app, coursePostcard()).setup()
        val list = course.get().findViewById<RecyclerView>(R.id.recyclerView)
        // The returned list is the one recycler view, and the wait ends only when all seven
        // entries the server returns have rows.
        return waitFor { list.takeIf { it.childCount == 7 } }
    }

    @Test
    fun theEntriesTheServerGivesAreListedAndAnOpenOneStartsTheSession() {
        // The backend is shared per JVM, so attendance from earlier tests is counted first and the
        // wait below looks only for a new record.
        val attended = CourseTestHost.courseArea.attendance.size
        val list = openList()
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText).text.toString() }
        assertEquals(listOf("诗词课", "识字", "闯关", "读诗", "玩一玩", "跟读", "学习报告"), titles)

        val first = list.getChildAt(0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.lockImageView).visibility)
        first.findViewById<View>(R.id.rootLayout).performClick()
        // startedSession only peeks, so the session intent stays queued and is not consumed by
        // this check.
        waitFor { CourseTestHost.startedSession() }
        // coming into a session is reported to the server
        waitFor { CourseTestHost.courseArea.attendance.takeIf { it.size > attended && it.last().second == 101 } }
    }

    @Test
    fun anEntryKeepsOnlyTheSessionsItsVerifyListNames() {
        openList()
        // the server's verify list of "诗词课" names its session 12 only; "识字" has none and keeps all
        val entries = CourseManagerV3.getCourseFromCache(Constants.courseTitle)!!.courseModel.courses
        assertEquals(listOf(12), entries.first { it.id == 1 }.sessions.map { it.id })
        assertEquals(listOf(21), entries.first { it.id == 2 }.sessions.map { it.id })
        assertTrue(entries.none { it.id == 6 })
    }

    @Test
    fun aFirstLoginWithoutAGuideVideoGoesStraightIntoTheGuideCourse() {
        // The flag is set before the activity is built, so the flag is already true when the
        // screen starts.
        Constants.isFirstLogin = true
        // no caller in the app sets the guide course's address; it rides on the home's route here
        val postcard = coursePostcard().withString("guideCourseRecourceH5", "${CourseTestHost.packages.url}/course/poem_course/course.json")
        // The extra is added to the same postcard the other tests use, so only the first-login
        // flag and the guide address differ from their setup.
        StartHost.open<MaodouLovePoemCourseActivity>(app, postcard).setup()
        // no tap: the guide course is fetched and its first entry opens in the session player
        waitFor { CourseTestHost.startedSession() }
    }
}
