package com.baijiahulian.maodou.ui

import android.app.Application
import android.view.View
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.login.LoginHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginLeadActivityTest {

    @Test
    fun theLeadGoesOnToTheLoginPage() {
        LoginHost.prepare()
        val activity = Robolectric.buildActivity(LoginLeadActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.loginLeadBtn).performClick()
        assertEquals(LoginPoemTransferActivity::class.java.name, LoginHost.lastStarted())
        assertTrue(activity.isFinishing)
    }
}
