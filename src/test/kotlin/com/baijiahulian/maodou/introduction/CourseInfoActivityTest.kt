/*
 * Opens the course information screen through its router route with level 2, set up by the shared
 * course test host. It waits for the backend's introduction to fill the content view. It then
 * checks which level tab is selected, and that tapping another tab swaps both the introduction and
 * the selection.
 */
package com.baijiahulian.maodou.introduction

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The course information: the levels from the backend, the home's level chosen, a tab showing its level. */
@RunWith(RobolectricTestRunner::class)
class CourseInfoActivityTest {

    @Test
    fun theHomesLevelIsChosenFirstAndATabShowsTheIntroductionOfItsLevel() {
        // The host is set up first and user 7 after it, both before the screen opens and starts
        // loading.
        CourseTestHost.setUp()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // as the home opens it (HomeTargetsTest): its route, with its course level in "course_level_key"
        val route = ARouter.getInstance().build("/introduction/CourseInfoActivity").withInt("course_level_key", 2)
        val info = StartHost.open<CourseInfoActivity>(CourseTestHost.app, route).setup().get()
        val tabs = info.findViewById<RecyclerView>(R.id.courseInfoLevelList)
        val content = info.findViewById<TextView>(R.id.courseInfoContent)
        CourseTestHost.waitFor { content.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("适合5-6岁\n每周学4首诗\n背诵绝句、了解诗人", content.text.toString())
        // Level 2 selects the tab at position 1, so positions 0 to 2 hold levels 1 to 3 in order,
        // and only one tab shows as selected.
        assertEquals(listOf(false, true, false), (0..2).map { tab(tabs, it).findViewById<View>(R.id.levelSelectedImage).isSelected })
        assertEquals("启蒙级", tab(tabs, 0).findViewById<TextView>(R.id.courseLevelTitle).text.toString())

        tab(tabs, 0).performClick()
        // Advancing the looper 100 ms lets the tab's click update the content and the selection
        // before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("适合3-4岁\n每周学3首诗\n听儿歌、认字、读短诗", content.text.toString())
        assertTrue(tab(tabs, 0).findViewById<View>(R.id.levelSelectedImage).isSelected)
        assertFalse(tab(tabs, 1).findViewById<View>(R.id.levelSelectedImage).isSelected)
    }

    /**
     * Measures and lays out the list at 2000 by 100 on every call so the tab's view holder exists.
     * Called again after a click, it returns the view bound at that position then.
     */
    private fun tab(tabs: RecyclerView, position: Int): View {
        tabs.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 2000, 100)
        return tabs.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
