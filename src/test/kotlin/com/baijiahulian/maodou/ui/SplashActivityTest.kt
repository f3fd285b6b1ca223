package com.baijiahulian.maodou.ui

import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.config.ConfigManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ConfigArea
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun agreeingStoresConsentAndTheSplashGoesOnToLogin() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        StartHost.prepare(app)
        val splash = StartHost.launchSplash()
        StartHost.runUntil(100) { false }
        assertTrue(StartHost.privacyDialog(splash)!!.isVisible)

        StartHost.tap(splash, R.id.agreeBtn) // the protocol, then the age check
        StartHost.tap(splash, R.id.agreeBtn)

        assertTrue(ConfigManager().getPrivateProtocol())
        assertTrue(StartHost.runUntil { shadowOf(app).peekNextStartedActivity()?.component?.className == LoginPoemTransferActivity::class.java.name })
        // the SDKs were set up after the consent: the pay pages came out of their asset zip
        assertTrue(StartHost.runUntil { File(app.filesDir, "payweb/index.html").exists() })
        // the device report, encrypted with the key of the setting, reached the server readable; with
        // no OAID setting the device does not support one, and the android id goes alone
        assertTrue(StartHost.runUntil { StartHost.backend.area<ConfigArea>().deviceReports.any { "0123456789abcdef" in it } })
        assertEquals(listOf("android_id"), JSONObject(StartHost.backend.area<ConfigArea>().deviceReports.first { "0123456789abcdef" in it }).keys().asSequence().toList())
    }
}
