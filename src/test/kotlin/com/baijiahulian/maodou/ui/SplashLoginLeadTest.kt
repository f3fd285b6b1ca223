package com.baijiahulian.maodou.ui

import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.ConfigArea

@RunWith(RobolectricTestRunner::class)
class SplashLoginLeadTest {

    @Test
    fun whenTheBackendAsksForTheLoginLeadANewUserGoesThere() {
        StartHost.prepare(ApplicationProvider.getApplicationContext())
        StartHost.backend.area<ConfigArea>().loginLead = true
        ConfigManager.instance.setPrivateProtocol(true)

        StartHost.launchSplash()

        assertTrue(StartHost.runUntil { "/ui/LoginLeadActivity" in ARouter.getLostPaths() })
    }
}
