package com.baijiahulian.maodou.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashSecondStartTest {

    @Test
    fun aSecondStartAfterConsentGoesStraightToTheSplash() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StartHost.prepare(app)
        ConfigManager.instance.setPrivateProtocol(true) // agreed at the first start

        val splash = StartHost.launchSplash()

        assertTrue(StartHost.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginPoemTransferActivity::class.java.name })
        assertNull(StartHost.privacyDialog(splash))
    }
}
