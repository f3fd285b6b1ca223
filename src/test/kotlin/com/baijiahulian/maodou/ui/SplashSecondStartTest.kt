/*
 * Covers a start after consent is stored. The splash opens LoginPoemTransferActivity without
 * showing the privacy dialog. The device report it sends carries the OAID given through a system
 * property. A start on the "huaweily" channel goes on the same way. Each test sets its JVM-wide
 * system property inside try and clears it in finally, so the value cannot leak into later tests
 * even when an assertion fails.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ConfigArea

@RunWith(RobolectricTestRunner::class)
class SplashSecondStartTest {

    @After
    fun tearDown() = ConfigManager.instance.setPrivateProtocol(false) // the next test is a new install

    @Test
    fun aSecondStartAfterConsentGoesStraightToTheSplashAndReportsTheDevicesOaid() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StartHost.prepare(app)
        ConfigManager.instance.setPrivateProtocol(true) // agreed at the first start
        // The device's OAID comes from this system property; the JSON check below compares the
        // report's "oaid" field with exactly this value.
        System.setProperty("maodou.oaid", "oaid-of-this-device")
        try {
            val splash = StartHost.launchSplash()

            assertTrue(StartHost.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginPoemTransferActivity::class.java.name })
            // Null means no privacy dialog was put up, because consent was already stored.
            assertNull(StartHost.privacyDialog(splash))
            // the device's id service gave its OAID, which rides in the device report
            assertTrue(StartHost.runUntil {
                StartHost.backend.area<ConfigArea>().deviceReports.any { JSONObject(it).optString("oaid") == "oaid-of-this-device" }
            })
        } finally {
            System.clearProperty("maodou.oaid")
        }
    }

    @Test
    fun onAJointOperationChannelASecondStartGoesOnToo() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StartHost.prepare(app)
        ConfigManager.instance.setPrivateProtocol(true)
        // The channel override is read from a system property as well and is cleared in finally.
        System.setProperty("maodou.channel", "huaweily")
        try {
            StartHost.launchSplash()
            assertTrue(StartHost.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginPoemTransferActivity::class.java.name })
        } finally {
            System.clearProperty("maodou.channel")
        }
    }
}
