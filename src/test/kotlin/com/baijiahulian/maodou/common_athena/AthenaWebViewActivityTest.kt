/*
 * Tests AthenaWebViewActivity, the customer-service web page: the page URL it builds from a token
 * the backend issues, the replies it sends to messages from the page's script through the JS
 * bridge, and the pictures it hands back from a file chooser. setUp points the app's HTTP stack at
 * a BackendServer started for each test, keeps a single ApiInterceptor, resets RetrofitClient and
 * signs in a fixed user; tearDown stops the server. The page helper plays the script side by
 * calling the bridge and running the looper, and answer reads the reply the activity wrote back
 * into the page.
 */
package com.baijiahulian.maodou.common_athena

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import org.json.JSONObject
import org.junit.After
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
import stubs.server.AthenaArea
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AthenaWebViewActivityTest {

    /**
     * A new server per test, so the token map and any state start empty each time.
     */
    private lateinit var server: BackendServer
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        ARouter.init(app)
        // An interceptor is added only if none is present, and the removal below trims the list to
        // one, so exactly one remains.
        if (AppConfig.interceptors.none { it is ApiInterceptor }) AppConfig.addInterceptor(ApiInterceptor())
        server = BackendServer().start()
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // The reset comes after the URL and the interceptor list change, so later requests use
        // them.
        RetrofitClient.instance.reset()
        // The IM host is this server, so the page URL checked below starts with server.url.
        System.setProperty("maodou.athenaHost.product", server.url)
        // These fields are the ones expected in the page URL's query parameters.
        AuthManager.instance.userInfo = UserInfo(uid = "u42", userId = "1042", nickName = "小明", phone = "13800000042")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun theCustomerServicePageOpensWithTheUsersTokenAndTakesOverTheBackKey() {
        val controller = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup()
        val activity = controller.get()
        // The token request is asynchronous, so no URL has loaded until it answers.
        val url = waitFor { shadowOf(activity.webView).lastLoadedUrl }

        // the page is the IM host's, with the token the backend gave this user and the user's names
        val uri = Uri.parse(url)
        assertEquals("${server.url}/auth/authorize", url.substringBefore('?'))
        // The area maps each issued token to the uid it was issued for, so u42 shows the token
        // belongs to this user.
        assertEquals("u42", server.area<AthenaArea>().tokens[uri.getQueryParameter("authToken")])
        assertEquals("小明", uri.getQueryParameter("displayName"))
        assertEquals("13800000042", uri.getQueryParameter("mobile"))
        assertEquals("1042", uri.getQueryParameter("customerId"))

        // the page says it handles the back key itself; a back press is then sent to the page
        page(activity, """{"handlerName":"handleBackEventByH5","data":{"url":"$url"}}""")
        // After the page has claimed the back key, a back press runs the page's getPageBack script
        // instead of closing the screen.
        activity.onBackPressed()
        assertTrue(shadowOf(activity.webView).lastEvaluatedJavascript.contains("getPageBack"))
        assertFalse(activity.isFinishing)

        // the page has nothing to go back to and leaves it to the app, which closes the screen
        page(activity, """{"handlerName":"pageBack","data":{"BackType":1}}""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePagesPermissionCheckAnswersWhetherTheMicrophoneIsGranted() {
        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()
        // The callbackId lets answer match the reply to this call.
        val check = """{"handlerName":"checkIndicatePrivilege","data":{"type":"microphone"},"callbackId":"js_1"}"""

        page(activity, check)
        // RECORD_AUDIO has not been granted yet, so the first answer is false.
        assertEquals(false, answer(activity, "js_1"))

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        page(activity, check)
        // The same callback id is reused; answer reads only the latest evaluated script, so this
        // checks the second reply.
        assertEquals(true, answer(activity, "js_1"))
    }

    @Test
    fun withoutASignedInUserTheTokenIsRefusedAndNoPageLoads() {
        // With no user signed in, the token request fails and no page URL is ever built.
        AuthManager.instance.userInfo = null
        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()

        // Toasts are read through their custom view's text, which must contain the network-error
        // message.
        waitFor { toasts().takeIf { "网络错误" in it } }
        assertEquals(null, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun aPictureThePageAsksForComesBackFromTheGalleryAndACancelAnswersNull() {
        val activity = Robolectric.buildActivity(AthenaWebViewActivity::class.java).setup().get()
        val chrome = shadowOf(activity.webView).webChromeClient!!
        // It starts as an empty array, not null, so the null checked at the end proves that the
        // cancel path wrote it.
        var got: Array<Uri>? = arrayOf()
        // Minimal parameters for a single image pick; the activity builds its own chooser rather
        // than calling createIntent.
        val images = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent(): Intent = Intent()
        }

        chrome.onShowFileChooser(activity.webView, { got = it }, images)
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // 1002 is the request code the activity gives the chooser, and the result must come back
        // under it.
        assertEquals(1002, chooser.requestCode)
        assertEquals("image/*", chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), got!!.toList())

        chrome.onShowFileChooser(activity.webView, { got = it }, images)
        // A cancel with no data must reach the callback as null, not as an empty array.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(null, got)
    }

    /** What the page's script sends through the bridge. */
    private fun page(activity: AthenaWebViewActivity, message: String) {
        // The activity registers its bridge on the web view under NATIVE_NAME, the object a page's
        // script calls.
        val bridge = shadowOf(activity.webView).getJavascriptInterface(JSBridgeWebView.NATIVE_NAME) as JSBridgeWebView.NativeBridge
        bridge.send(message)
        // Idling runs the main-thread work that send posts, so the effects are visible to the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The answer the page got for its call [callbackId]. */
    private fun answer(activity: AthenaWebViewActivity, callbackId: String): Any? {
        val script = shadowOf(activity.webView).lastEvaluatedJavascript
        // The script is a call whose argument is a JSON string literal; wrapping it as {"m": ...}
        // lets org.json unquote it. For example,
        // f("{\"responseId\":\"js_1\",\"responseData\":true}") gives m =
        // {"responseId":"js_1","responseData":true}, which is then parsed as an object.
        val message = JSONObject(JSONObject("{\"m\":" + script.substringAfter('(').substringBeforeLast(')') + "}").getString("m"))
        assertEquals(callbackId, message.getString("responseId"))
        return message.get("responseData")
    }

    private fun toasts() = shadowOf(app).shownToasts.map {
        // The library's toasts use a custom view, so the text comes from its tv_prompt field
        // rather than from the toast's own text.
        it.view!!.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt).text.toString()
    }

    private fun <T> waitFor(timeoutMs: Long = 10_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Unlike StartWalkTest's until, idle runs only the tasks that are already due and
            // never moves the looper clock forward.
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }
}
