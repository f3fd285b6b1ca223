/*
 * Opens the app's two web screens against a local BackendServer that is started before each test
 * and stopped after it. For each screen it checks the URL the WebView loaded and the "maodou"
 * JavaScript interface, obtained through Robolectric shadows. The first test calls that bridge as
 * a page script would, and follows the audio it plays through MediaUtil's shared player and
 * ShadowMediaPlayer. The second test also reads the screen orientation that the manifest declares.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.content.ComponentName
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.utils.MediaUtil
import com.ixtavan.ei.common.config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebPagesTest {

    private lateinit var server: BackendServer
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        ARouter.init(app)
        server = BackendServer().start()
        // ShadowMediaPlayer needs media info for a data source before it can prepare it. This
        // provider gives every source a 300 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aPlainPageLoadsAndPlaysTheVoiceItsBridgeIsAskedFor() {
        val url = "${server.url}/policy"
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.getIntent(app, url)).setup().get()
        val webView = activity.findViewById<android.webkit.WebView>(R.id.webView)
        // lastLoadedUrl shows that the activity passed the intent's URL to loadUrl unchanged.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // the page's script: maodou.playAudio(...), then maodou.destroyAudio()
        val maodou = shadowOf(webView).getJavascriptInterface("maodou") as BaseJsBridge
        val voice = "${server.url}/voice/read.mp3"
        maodou.playAudio("""{"voiceUrl":"$voice"}""")
        // Playback is started by work posted to the main looper, so the looper is drained before
        // the player is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val player = MediaUtil.getMediaPlayer()!!
        // DataSource.toDataSource builds the same key that the shadow records for a URL string, so
        // this proves the voice URL from the JSON was played.
        assertEquals(DataSource.toDataSource(voice), shadowOf(player).dataSource)
        assertTrue(player.isPlaying)

        maodou.destroyAudio()
        // destroyAudio must also clear MediaUtil's reference, not only stop the sound.
        assertNull(MediaUtil.getMediaPlayer())
    }

    @Test
    fun theLandscapePageShowsItsUrlWithTheAppBridgeAndCloses() {
        val url = "${server.url}/policychild"
        // what the parent check (source 6) sends through ARouter
        val activity = StartHost.open<LandscapeWebViewActivity>(app, ARouter.getInstance().build("/ui/LandscapeWebViewActivity")
            .withString("url", url)).setup().get()
        val webView = activity.findViewById<android.webkit.WebView>(R.id.landscapeWebView)

        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("maodou") is BaseJsBridge)
        // The orientation is read from the activity's manifest entry, so it does not depend on the
        // running activity.
        val info = app.packageManager.getActivityInfo(ComponentName(app, LandscapeWebViewActivity::class.java), 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation)

        activity.findViewById<View>(R.id.landscapeCloseBtn).performClick()
        // The close button finishes the page at once, without waiting on the looper.
        assertTrue(activity.isFinishing)
    }
}
