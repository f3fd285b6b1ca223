/*
 * Starts the level switch through RNDemotionManager's levelSwitch entry with an empty intercept
 * map, builds the captured screen, picks the third level card and confirms. It then checks that
 * the backend stored level 3 for user 7, that exactly one RefreshHomeEvent arrived while the test
 * was registered on EventBus, and that the screen finished.
 */
package com.baijiahulian.maodou.introduction

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.CourseTestHost
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home2.RNDemotionManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.CourseLevelArea
import java.time.Duration

/** The level switch: opened as the parent centre's fallback opens it; a chosen level is switched on the backend. */
@RunWith(RobolectricTestRunner::class)
class CourseLevelActivityTest {

    /**
     * Counts the RefreshHomeEvent posts received while the test is registered on EventBus.
     */
    private var refreshed = 0

    @Subscribe
    fun onRefresh(event: RefreshHomeEvent) { refreshed++ }

    @Test
    fun aChosenLevelIsSwitchedOnTheBackendAndTheHomeLoadsAgain() {
        CourseTestHost.setUp()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        val area: CourseLevelArea = CourseTestHost.backend.area()
        RNDemotionManager.getInstance().handle(hashMapOf(), "levelSwitch")
        val intent = shadowOf(CourseTestHost.app).nextStartedActivity
        assertEquals(CourseLevelActivity::class.java.name, intent.component!!.className)

        // Registered before the screen is built, so any refresh posted while choosing and
        // confirming is counted. It is unregistered once the screen is finishing.
        EventBus.getDefault().register(this)
        val screen = Robolectric.buildActivity(CourseLevelActivity::class.java, intent).setup().get()
        val cards = screen.findViewById<RecyclerView>(R.id.courseLevelList)
        // Waits for exactly three level cards. Position 2 is then the third card, which the
        // backend records as level 3.
        CourseTestHost.waitFor { cards.adapter?.itemCount?.takeIf { it == 3 } }
        cards.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        cards.layout(0, 0, 3000, 600)
        cards.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // One second of looper time lets the card selection settle before the confirm button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.findViewById<View>(R.id.courseLevelSure).performClick()
        CourseTestHost.waitFor { screen.isFinishing.takeIf { it } }
        EventBus.getDefault().unregister(this)

        assertEquals(3, area.levelOf("7"))
        assertEquals(1, refreshed)
        assertTrue(screen.isFinishing)
    }
}
