package com.baijiahulian.maodou.course

import android.Manifest
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h600dp-land")
class CourseListTest {

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        // CourseManagerV3 keeps cached courses across tests in the same JVM, and the
        // failed-download test asserts the cache is empty, so the cache must be cleared between
        // tests.
        CourseManagerV3.clearCourseCache()
    }

    @Test
    fun onlyEntriesTheServerReturnsAreListedAndALockedOneDoesNotOpen() {
        val course = StartHost.open<CourseActivity>(app, CourseTestHost.coursePostcard()).setup()
        val list = course.get().findViewById<RecyclerView>(R.id.recyclerView)
        // waitFor idles the main looper in 50 ms steps until the recycler has laid out seven rows,
        // and throws after 20 seconds.
        waitFor { list.takeIf { it.childCount == 7 } }
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleText).text.toString() }
        // the package has eight entries; "小剧场" is not one the server returns
        assertEquals(listOf("诗词课", "识字", "闯关", "读诗", "玩一玩", "跟读", "学习报告"), titles)
        // The cache is keyed by Constants.courseTitle, and the cached model holds no entry with id
        // 6, so the dropped entry is missing from the data as well as from the list.
        assertFalse(CourseManagerV3.getCourseFromCache(Constants.courseTitle)!!.courseModel.courses.any { it.id == 6 })

        // "读诗" is locked (state 0): a tap only tells so
        val locked = list.getChildAt(3)
        // Index 3 is the fourth row, the same position as in the title list asserted above.
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.lockImageView).visibility)
        locked.findViewById<View>(R.id.rootLayout).performClick()
        waitFor { app.getString(R.string.course_lock_tips).takeIf { it in StartHost.shownToasts(app) } }
        // the row still takes taps, so a later tap tells again
        assertTrue(locked.findViewById<View>(R.id.rootLayout).isClickable)
        // nextStartedActivity removes each intent it returns, so generateSequence drains every
        // started intent until null and checks that none of them is the session player.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == SessionActivity::class.java.name })
    }

    @Test
    fun aFailedDownloadLeavesTheButtonForATry() {
        // This package name is not on the package host, and the server has no course 102, so the
        // download fails.
        val course = StartHost.open<CourseActivity>(app, CourseTestHost.coursePostcard("no_such_course", courseId = 102)).setup()
        val activity = course.get()
        // the server's "no course 102" comes from another thread and may be shown after it
        waitFor(60_000) { "下载失败,请稍后重试".takeIf { it in StartHost.shownToasts(app) } }
        assertTrue(activity.findViewById<View>(R.id.downloadBtn).isEnabled)
        assertEquals(app.getString(R.string.downLoad), activity.findViewById<TextView>(R.id.progressText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.downloadLayout).visibility)
        // Nothing reached the cache and the adapter holds no rows, so a retry starts from an empty
        // list.
        assertNull(CourseManagerV3.getCourseFromCache(Constants.courseTitle))
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
