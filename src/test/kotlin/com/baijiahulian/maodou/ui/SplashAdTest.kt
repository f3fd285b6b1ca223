package com.baijiahulian.maodou.ui

import android.app.Application
import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.learntools.ui.PictureHomeActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import okhttp3.Interceptor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import stubs.server.ConfigArea
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The splash ad at a second start: an ad that ends by its action opens its route after the splash. */
@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // On a device the splash video lasts seconds and the ad is in when it ends; here the splash
        // video fails at once, so the audit answer (the splash's other wait) comes after the ad's.
        adIn = CountDownLatch(1)
        if (AppConfig.interceptors.none { it === adFirst }) AppConfig.addInterceptor(adFirst)
        StartHost.prepare(app)
        ConfigManager.instance.setPrivateProtocol(true) // agreed at the first start
    }

    @After
    fun tearDown() = ConfigManager.instance.setPrivateProtocol(false) // the next test is a new install

    /** A video ad for guests, of [seconds], that leads to the picture books. */
    private fun serveVideoAd(seconds: Int) {
        val video = File(app.cacheDir, "ad.mp4").apply { writeBytes(ByteArray(64)) }
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        val ads = StartHost.backend.area<ConfigArea>().splashAds
        ads.clear()
        ads += JSONObject().put("audience", "guest").put("os", "3").put("minVersion", 0)
            .put("ad", JSONObject().put("mediaType", 2).put("videoUrl", video.path)
                .put("to", 1).put("route", "/ui/picturehome").put("entranceMode", "splash_ad"))
    }

    /** The start, as far as the ad over the splash. */
    private fun launchWithAd() {
        val splash = StartHost.launchSplash()
        assertTrue(StartHost.runUntil { splash.supportFragmentManager.findFragmentByTag("splashad") != null })
    }

    /** The screens the start opened, in order. */
    private fun started(): List<String?> {
        StartHost.runUntil(500) { false }
        return generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList().reversed()
    }

    @Test
    fun aVideoAdPlayedToItsEndOpensItsRouteAfterTheSplash() {
        serveVideoAd(2)
        launchWithAd()
        // the player's clock; the countdown's delays are the coroutines' own, in real time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(LoginPoemTransferActivity::class.java.name, PictureHomeActivity::class.java.name), started())
    }

    @Test
    fun anAdWhoseCountdownEndsOpensNothingMore() {
        serveVideoAd(8)
        launchWithAd()
        assertTrue(StartHost.runUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(listOf(LoginPoemTransferActivity::class.java.name), started())
    }

    companion object {
        @Volatile
        private var adIn = CountDownLatch(1)

        private val adFirst = Interceptor { chain ->
            val path = chain.request().url().encodedPath()
            if (path.endsWith("config/audit")) {
                adIn.await(10, TimeUnit.SECONDS)
                Thread.sleep(300)
            }
            chain.proceed(chain.request()).also { if (path.endsWith("config/splashAd")) adIn.countDown() }
        }
    }
}
