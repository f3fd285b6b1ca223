/*
 * Checks push registration and push links against one BackendServer, shared by all tests in the
 * JVM through a lazy companion property. setUp re-initialises app config, points the API at that
 * server, keeps one interceptor, resets Retrofit, fixes the device id and starts ARouter. The
 * first test waits until the server's share area records a binding of this install's token to the
 * account, then until unbinding removes it. The second opens PushLinkActivity with a maodou link
 * whose action JSON names a route and typed params, checks the extras of the started intent, then
 * returns a result and checks the move to the home screen.
 */
package com.baijiahulian.maodou.push

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.common_share.WechatStandIn.runUntil
import com.baijiahulian.maodou.home.HomePoemActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.maodou.extern_course.ui.ExternCourseActivity
import com.tencent.android.tpush.XGPushConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.ShareArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    private lateinit var app: Application
    /**
     * Read from the shared server on each access.
     */
    private val share: ShareArea get() = server.area()

    companion object {
        // Started on first use and not stopped in the code shown, so bindings left by one test
        // stay visible to the next.
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        // The did that the binding recorded below must carry.
        CommonParams.did = "did-0123"
        ARouter.init(app)
    }

    @Test
    fun registeringBindsThisInstallsTokenToTheAccountAndUnbindingDropsIt() {
        PushManager.instance.init(app, "u-42")
        // Waits until the server records any binding.
        assertTrue(runUntil { share.pushBindings.isNotEmpty() })
        val token = XGPushConfig.getToken(app)
        assertTrue(token.isNotEmpty())
        // Bindings are keyed by token and hold the account, the did set in setUp and the token.
        assertEquals(ShareArea.PushBinding("u-42", "did-0123", token), share.pushBindings[token])

        PushManager.instance.unbindAccount("u-42")
        assertTrue(runUntil { share.pushBindings.isEmpty() })
    }

    @Test
    fun aPushLinkOpensItsRouteWithTypedExtrasAndThenHome() {
        // Each param gives a key, a type name and a value; the asserts below show that Int, Long,
        // String and Boolean become intent extras of those types.
        val action = """{"type":"jump","route":"/extern/ExternCourseActivity","params":[""" +
            """{"key":"course_id","type":"Int","value":12},{"key":"position","type":"Long","value":3000},""" +
            """{"key":"title","type":"String","value":"春晓"},{"key":"landscape","type":"Boolean","value":true}]}"""
        // The action JSON is URL-encoded into the action query parameter of the link.
        val link = "maodou://com.baijiahulian.push/open?action=" + Uri.encode(action)
        // The link reaches the screen in its uriString extra.
        val screen = Robolectric.buildActivity(PushLinkActivity::class.java, Intent().putExtra("uriString", link)).setup().get()
        runUntil { shadowOf(screen).peekNextStartedActivityForResult() != null }

        // Consumes the intent that the peek above waited for.
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ExternCourseActivity::class.java.name, started.intent.component!!.className)
        assertEquals(12, started.intent.getIntExtra("course_id", 0))
        assertEquals(3000L, started.intent.getLongExtra("position", 0))
        assertEquals("春晓", started.intent.getStringExtra("title"))
        assertTrue(started.intent.getBooleanExtra("landscape", false))
        // The link screen stays open while it waits for the result.
        assertFalse(screen.isFinishing)

        // back from the pushed screen: home
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null)
        // The result finishes the link screen and starts HomePoemActivity from the application.
        assertTrue(screen.isFinishing)
        assertEquals(HomePoemActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
    }
}
