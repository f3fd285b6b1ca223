/*
 * Launches the splash through StartHost and checks that declining the privacy agreement with the
 * exit button finishes the splash, leaves the agreement unaccepted in ConfigManager and opens no
 * other page.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivateProtocolDialogFragmentTest {

    @Test
    fun decliningClosesTheApp() {
        StartHost.prepare(ApplicationProvider.getApplicationContext())
        val splash = StartHost.launchSplash()
        // A condition that is never met, so the splash runs for the whole limit before the tap.
        StartHost.runUntil(100) { false }

        StartHost.tap(splash, R.id.exitBtn)

        assertTrue(splash.isFinishing)
        assertFalse(ConfigManager().getPrivateProtocol())
        assertNull(shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedActivity())
    }
}
