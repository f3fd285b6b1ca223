package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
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
import org.robolectric.Robolectric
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
        Constants.isFirstLogin = false
    }

    /** What the home puts in the intent of the activity course. */
    private fun courseIntent(): Intent = Intent(app, MaodouLovePoemCourseActivity::class.java)
        .putExtra("course_id", 101)
        .putExtra("course_week_id", 1)
        .putExtra("course_session_name", "第一周")
        .putExtra("course_title", "静夜思")
        .putExtra("course_url", CourseTestHost.packages.packageUrl("poem_course"))
        .putExtra("course_version", 1L)

    private fun openList(): RecyclerView {
        val course = Robolectric.buildActivity(MaodouLovePoemCourseActivity::class.java, courseIntent()).setup()
        val list = course.get().findViewById<RecyclerView>(R.id.recyclerView)
        return waitFor { list.takeIf { it.childCount == 6 } }
    }

    @Test
    fun theEntriesTheServerGivesAreListedAndAnOpenOneStartsTheSession() {
        val attended = CourseTestHost.courseArea.attendance.size
        val list = openList()
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText).text.toString() }
        assertEquals(listOf("诗词课", "识字", "闯关", "读诗", "玩一玩", "学习报告"), titles)

        val first = list.getChildAt(0)
        assertEquals(View.GONE, first.findViewById<View>(R.id.lockImageView).visibility)
        first.findViewById<View>(R.id.rootLayout).performClick()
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
        Constants.isFirstLogin = true
        val intent = courseIntent().putExtra("guideCourseRecourceH5", "${CourseTestHost.packages.url}/course/poem_course/course.json")
        Robolectric.buildActivity(MaodouLovePoemCourseActivity::class.java, intent).setup()
        // no tap: the guide course is fetched and its first entry opens in the session player
        waitFor { CourseTestHost.startedSession() }
    }
}
