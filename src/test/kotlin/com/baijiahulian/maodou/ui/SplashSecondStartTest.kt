package com.baijiahulian.maodou.ui

import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashSecondStartTest {

    @Test
    fun aSecondStartAfterConsentGoesStraightToTheSplash() {
        StartHost.prepare(ApplicationProvider.getApplicationContext())
        ConfigManager.instance.setPrivateProtocol(true) // agreed at the first start

        val splash = StartHost.launchSplash()

        assertTrue(StartHost.runUntil { "/ui/LoginPoemTransferActivity" in ARouter.getLostPaths() })
        assertNull(StartHost.privacyDialog(splash))
    }
}
