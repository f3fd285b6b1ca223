/*
 * Checks the personal centre's navigation under Robolectric: the left panel opens the works
 * screen, the right panel opens the card screen, and the back button finishes the activity. Only
 * AppConfig and ARouter are initialised, without CourseTestHost, before the screen is opened by
 * its route.
 */
package com.baijiahulian.maodou.course

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.card.CardActivity
import com.baijiahulian.maodou.works.WorksActivity
import com.ixtavan.ei.common.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalCenterActivityTest {

    @Test
    fun thePersonalCentreLeadsToTheWorksAndTheCardsAndBack() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppConfig.init(app, "test", 0)
        ARouter.init(app)
        // the parents' gate opens the personal centre by its route
        val activity = StartHost.open<PersonalCenterActivity>(app, ARouter.getInstance().build("/course/PersonalCenterActivity")).setup().get()
        activity.findViewById<View>(R.id.leftConstraintLayout).performClick()
        activity.findViewById<View>(R.id.rightConstraintLayout).performClick()
        // Started intents come out newest first, so the drained list is reversed to match the
        // order of the two taps.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        assertEquals(listOf(WorksActivity::class.java.name, CardActivity::class.java.name), opened.map { it.component?.className })
        activity.findViewById<View>(R.id.commonBack).performClick()
        // Idling runs the work the back click posted, so the activity is finishing by the time of
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
