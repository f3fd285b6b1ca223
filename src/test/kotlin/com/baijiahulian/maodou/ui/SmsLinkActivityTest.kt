package com.baijiahulian.maodou.ui

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.StartHost
import com.growingio.android.sdk.collection.GrowingIO
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmsLinkActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()

    @Before
    fun setUp() {
        StartHost.prepare(app)
    }

    @Test
    fun anSmsLinkIsReportedAndOpensTheSplash() {
        // a user who agreed before: the splash has set up the SDKs, reports included
        ConfigManager.instance.setPrivateProtocol(true)
        StartHost.launchSplash()

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("maodou://sms?opensource=sms&scene=renew"))
        // Resolving through the package manager tests the manifest's intent filter, not only the
        // activity class; the `!!` fails the test if nothing matches.
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(SmsLinkActivity::class.java.name, target)

        val activity = Robolectric.buildActivity(SmsLinkActivity::class.java, link).setup().get()

        // last() takes the most recent event and throws if none was tracked.
        val event = GrowingIO.getInstance().trackedEvents.last()
        assertEquals("Open_SMS_link", event.name)
        assertEquals("renew", event.properties.getString("SMS_scene"))
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
