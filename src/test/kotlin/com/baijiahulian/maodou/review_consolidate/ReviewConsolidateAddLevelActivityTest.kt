/*
 * Tests the review by level for user 33, whom the memory area marks as having no recommended
 * lesson. The test opens the page by its route and waits for the level bar to hold exactly two
 * levels. It lays the bar out so view holders exist, taps the first level's image, and checks that
 * the content list then holds two cards.
 */
package com.baijiahulian.maodou.review_consolidate

import android.app.Application
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.widget.common.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The review by level: a level's cards, from the memory list by level. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w800dp-h480dp-land")
class ReviewConsolidateAddLevelActivityTest {

    @Test
    fun withNoRecommendedLessonATappedLevelShowsItsCards() {
        MemoryTestHost.setUp("33")
        // The no-recommendation flag must be set before the page opens, because the page reads it
        // while loading.
        MemoryTestHost.memory.noRecommend("33")
        // the level bar's fonts load from the app's assets, as MainApplication hands them on
        AppContextHolder.instance.init(MemoryTestHost.app)
        val activity = StartHost.open<ReviewConsolidateAddLevelActivity>(MemoryTestHost.app,
            ARouter.getInstance().build("/review/ReviewConsolidateAddLevelActivity")).setup().get()
        val levels = activity.findViewById<RecyclerView>(R.id.levelRecyclerView)
        // Waits for exactly two levels, not just any, so the tap below lands on a fully loaded
        // bar.
        MemoryTestHost.waitFor { levels.adapter?.itemCount?.takeIf { it == 2 } }
        levels.measure(0, 0)
        // This layout creates the level holders that findViewHolderForAdapterPosition needs.
        levels.layout(0, 0, 1000, 300)

        levels.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.reviewLevelImageView).performClick()
        // No wait follows the tap, so the tap fills the content list at once from data already
        // loaded.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.contentRecyclerView).adapter!!.itemCount)
    }
}
