/*
 * With the backend's login-lead flag on and consent already stored, a splash start is expected to
 * open LoginLeadActivity rather than the usual next screen.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ConfigArea

@RunWith(RobolectricTestRunner::class)
class SplashLoginLeadTest {

    @Test
    fun whenTheBackendAsksForTheLoginLeadANewUserGoesThere() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StartHost.prepare(app)
        // Set before the launch, so the splash's config request already sees the flag.
        StartHost.backend.area<ConfigArea>().loginLead = true
        ConfigManager.instance.setPrivateProtocol(true)

        StartHost.launchSplash()

        assertTrue(StartHost.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginLeadActivity::class.java.name })
    }
}
