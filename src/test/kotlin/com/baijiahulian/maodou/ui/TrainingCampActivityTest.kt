/*
 * Opens TrainingCampActivity by route twice with the same guest user. The server switch in extInfo
 * is "isShow": at 1.0 the camp stays open until its button is tapped; at 0.0 it finishes on
 * opening. Both ways, HomePoemActivity is the next screen started. LoginHost prepares the app, and
 * AuthManager's fields are set before each opening, so the screen reads them at start.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrainingCampActivityTest {

    /** Opened through /ui/TrainingCampActivity, as the birthday page does for a visitor. */
    @Test
    fun theCampWelcomesTheVisitorWhenTheServerTurnsItOnAndGoesHomeEitherWay() {
        val app = LoginHost.prepare()
        // The visitor's app type, set before the first opening.
        AuthManager.instance.appType = 2

        // The switch is given as a Double, 1.0 or 0.0, rather than an Int.
        AuthManager.instance.extInfo = mapOf("isShow" to 1.0)
        val camp = StartHost.open<TrainingCampActivity>(app, ARouter.getInstance().build("/ui/TrainingCampActivity")).setup().get()
        assertFalse(camp.isFinishing)
        camp.findViewById<View>(R.id.trainingCampBtn).performClick()
        assertTrue(camp.isFinishing)
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())

        // Clears the starts queued by the first opening, so the second check concerns only the
        // second screen.
        shadowOf(app).clearNextStartedActivities()
        AuthManager.instance.extInfo = mapOf("isShow" to 0.0)
        val noCamp = StartHost.open<TrainingCampActivity>(app, ARouter.getInstance().build("/ui/TrainingCampActivity")).setup().get()
        assertTrue(noCamp.isFinishing)
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
    }
}
