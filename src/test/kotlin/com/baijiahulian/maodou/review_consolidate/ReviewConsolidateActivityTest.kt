/*
 * Tests the review page of today's cards, opened by its route for user 31 with the backend's
 * memory area behind it. Each test opens the page, waits until today's list fills, lays that list
 * out, then taps the start button. One test follows a successful start: the cards shown, the
 * intent for MemoryActivity with its extras, and each card's bundle downloaded and kept with its
 * version. The other breaks one card's bundle first and checks that the page shows the download
 * toast, starts nothing and hides its loading view.
 */
package com.baijiahulian.maodou.review_consolidate

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.MemoryActivity
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class ReviewConsolidateActivityTest {

    @Before
    fun setUp() {
        // Every test here runs as user 31, and the memory area answers that uid with three cards:
        // two for today and one already learned.
        MemoryTestHost.setUp("31")
        // a fresh install: no bundle of today's cards is kept yet (the course manager is a process singleton)
        CourseManagerV3.clearCourseCache()
        // Both of today's course keys start at a kept version of 0. The later check that 202_12
        // holds 1700000002 therefore shows that this test's download wrote the version.
        listOf("201_11", "202_12").forEach { CourseManagerV3.setCourseVersion(it, 0) }
    }

    /**
     * Shared by both tests, so that each one starts from a page whose today list already has
     * items.
     */
    private fun openReview(): ReviewConsolidateActivity {
        // the home opens it by the route its entry gives (RouteDistributor.navigateRoute: the route alone)
        val activity = StartHost.open<ReviewConsolidateActivity>(MemoryTestHost.app,
            ARouter.getInstance().build("/review/ReviewConsolidateActivity")).setup().get()
        val today = activity.findViewById<RecyclerView>(R.id.todayTaskRecyclerView)
        // The list fills only after the backend answers, so the main looper runs until the adapter
        // reports at least one item.
        MemoryTestHost.waitFor { (today.adapter?.itemCount ?: 0).takeIf { it > 0 } }
        today.measure(0, 0)
        // A RecyclerView creates view holders only during layout, so without this
        // findViewHolderForAdapterPosition would return null. The height of 1000 leaves room for
        // both cards.
        today.layout(0, 0, 300, 1000)
        return activity
    }

    @Test
    fun todaysCardsAreListedAndTheirBundlesDownloadedBeforeTheMemoryGame() {
        val activity = openReview()
        val today = activity.findViewById<RecyclerView>(R.id.todayTaskRecyclerView)
        // today's task is the first two cards of the area; the third is a card learned before
        assertEquals(listOf("床前明月光", "春眠不觉晓"), (0 until today.adapter!!.itemCount).map {
            today.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.todayPoemText).text.toString()
        })
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.hasLearnRecyclerView).adapter!!.itemCount)

        val downloads = MemoryTestHost.memory.packages.downloads
        // The backend lives for the whole JVM and may count downloads from earlier tests, so the
        // check compares against these counts plus one. A bundle never fetched counts as 0.
        val before = listOf("memory_201", "memory_202").map { downloads[it] ?: 0 }
        activity.findViewById<View>(R.id.startReviewBtn).performClick()
        // The click starts the bundle downloads, and the next activity is started only once they
        // finish, so the test waits for it.
        val next = MemoryTestHost.waitFor { shadowOf(activity.application).nextStartedActivity }
        assertEquals(MemoryActivity::class.java.name, next.component!!.className)
        val courses = next.getParcelableArrayListExtra<CourseBaseInfo>("course_data")!!
        // Both extras keep today's order, so the course keys and the card ids line up by index.
        assertEquals(listOf("201_11", "202_12"), courses.map { it.courseKey })
        assertEquals(listOf(201, 202), next.getParcelableArrayListExtra<CardBean>("course_map")!!.map { it.id })
        // each bundle was fetched once, unpacked and kept with its version
        assertEquals(before.map { it + 1 }, listOf("memory_201", "memory_202").map { downloads[it] })
        assertTrue(File(CourseManagerV3.getCoursePath("202_12")!!, "course.json").isFile)
        assertEquals(1700000002L, CourseManagerV3.getCourseVersion("202_12"))
    }

    @Test
    fun aBundleThatFailsToDownloadStopsTheChallenge() {
        // This is done before the page opens, so card 202's bundle fails while card 201's can
        // still be fetched.
        MemoryTestHost.memory.breakBundle(202)
        val activity = openReview()

        activity.findViewById<View>(R.id.startReviewBtn).performClick()
        // Waits up to 60 s, not the default 20 s, for the failure toast to appear among the shown
        // toasts.
        MemoryTestHost.waitFor(60_000) { "下载失败，请重试".takeIf { it in StartHost.shownToasts(activity.application) } }
        assertNull(shadowOf(activity.application).nextStartedActivity)
        // After the failure the loading overlay is hidden again, so the page is left usable.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingCl).visibility)
    }
}
