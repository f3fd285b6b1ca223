/*
 * Opens the lead page by its route, taps its button, and checks that LoginPoemTransferActivity is
 * started and the lead page finishes.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.login.LoginHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginLeadActivityTest {

    @Test
    fun theLeadGoesOnToTheLoginPage() {
        val app = LoginHost.prepare()
        // as the splash opens it when the audit config asks for the lead page
        val activity = StartHost.open<LoginLeadActivity>(app, ARouter.getInstance().build("/ui/LoginLeadActivity")).setup().get()
        activity.findViewById<View>(R.id.loginLeadBtn).performClick()
        assertEquals(LoginPoemTransferActivity::class.java.name, LoginHost.lastStarted())
        // The lead page closes itself, so back does not return to it.
        assertTrue(activity.isFinishing)
    }
}
