/*
 * Drives PayWebViewActivity from an ARouter launch like the home's buy entry, through its JS
 * bridge, the pay SDK's dialog and channel activities, and the backend's order polling. It uses
 * one BackendServer and one PayApiServer for the whole JVM. setUp points the app's HTTP config and
 * the pay SDK at those servers, logs in user u100 and unpacks the payweb assets. It then registers
 * a Home subscriber on EventBus and waits until the WebView has been given local HTML. Each test
 * calls the bridge as the page's script would and checks the JavaScript sent back, the loading
 * overlay, the activities started, the loop requests the backend logged and the events Home
 * collected. tearDown unregisters Home so that later tests' events do not reach this instance.
 */
package com.baijiahulian.maodou.ui

import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.dialog.ParentGatePad
import com.baijiahulian.maodou.dialog.PayDialogFragment
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.ui.transfer_introduction.NewInviteActivity
import com.baijiahulian.maodou.utils.ZipUtils
import com.baijiahulian.pay.sdk.PayExtraKeys
import com.baijiahulian.pay.sdk.api.ApiConfig
import com.baijiahulian.pay.sdk.third.ThirdPayManager
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity
import com.ixtavan.audio.PayStatusManager
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.PayApiServer
import stubs.server.PayArea
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayWebViewActivityTest {
    /** Sends every request for another host to the backend stand-in. */
    object ToStandIn : okhttp3.Interceptor {
        /**
         * Compares host and port with the BackendServer URL. A request already aimed there goes
         * through unchanged. Any other request is rebuilt as http on that host and port, keeping
         * its path and query, so it reaches the same server and shows up in backend.requests.
         */
        override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
            // Reading backend here starts the server on first access if nothing has touched it
            // yet, since it is lazy.
            val stand = okhttp3.HttpUrl.get(backend.url)
            val url = chain.request().url()
            if (url.host() == stand.host() && url.port() == stand.port()) return chain.proceed(chain.request())
            // The scheme is forced to http, so an https request to another host is sent to the
            // local server in plain text.
            val moved = url.newBuilder().scheme("http").host(stand.host()).port(stand.port()).build()
            return chain.proceed(chain.request().newBuilder().url(moved).build())
        }
    }


    companion object {
        /** One backend and pay API for the JVM: the app's repos keep the HTTP client they were built with. */
        val backend: BackendServer by lazy { BackendServer().start() }
        /**
         * The first access, made in setUp by ApiConfig.configure, starts the pay server and also
         * attaches it to the backend's PayArea.
         */
        val payApi: PayApiServer by lazy { PayApiServer().also { backend.area<PayArea>().payApi = it } }
    }

    private lateinit var app: Application
    private lateinit var page: PayWebViewActivity<*>

    /** Plays the home screen: on a refresh it asks the backend for the user's rights again. */
    class Home {
        // Keeps RefreshHomeEvent and PaySuccessEvent together in arrival order; tests count or
        // search them by type.
        val refreshes = mutableListOf<Any>()
        var hasRight: Boolean? = null

        @Subscribe
        fun onEvent(event: RefreshHomeEvent) {
            refreshes += event
            // With EventBus's default posting thread mode this runs inside post() and blocks on
            // the rights request, so hasRight is already set when the post returns.
            hasRight = RadioRepo.instance.getRadioCheckType("u100").blockingFirst().data.hasRight
        }

        @Subscribe
        fun onEvent(event: PaySuccessEvent) {
            refreshes += event
        }
    }

    /**
     * JUnit builds a new test object for each test, so each test gets a fresh Home with empty
     * refreshes.
     */
    private val home = Home()

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // A fixed ANDROID_ID, so any value derived from the device id is the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // the product page's UV report goes to the reporting host the code names: here, the stand-in
        if (AppConfig.interceptors.none { it is ToStandIn }) AppConfig.addInterceptor(ToStandIn)
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
        ARouter.getLostPaths().clear()
        PayExtraKeys.setServerType(PayExtraKeys.ServerType.TYPE_TEST)
        PayExtraKeys.setAppInfo(PayExtraKeys.AppType.APP_MAODOU, "")
        PayExtraKeys.init(app)
        // Sends the pay SDK's API calls to the pay server, which this first access to payApi
        // starts.
        ApiConfig.configure(payApi.baseUrl)
        // Drops any token left by an earlier test, so the thirdToken assertions see only what this
        // test's buyCourse calls set.
        ApiConfig.clearToken()
        // The uid and phone set here reappear in the page's base URL, which the first test checks.
        AuthManager.instance.userInfo = UserInfo(uid = "u100", userId = "u100", phone = "13800000000")
        // the product page is the local pay page when the QR fallback is on
        ConfigManager.instance.setPayFailedShowQR(true)
        // what InitManager unpacks at start
        ZipUtils.unzipFromAssets(app, "payweb.zip", File(app.filesDir, "payweb").absolutePath)
        // Registered before the page opens, so nothing posted during launch is missed.
        EventBus.getDefault().register(home)
        // as the home's buy entry opens it
        page = StartHost.open<PayWebViewActivity<*>>(app, ARouter.getInstance().build("/ui/PayWebViewActivity")
            .withString("url", "${backend.url}/h5/productDetails?giftId=1&appfrom=home")).setup().get()
        // The boolean is ignored; a page that never loads makes the tests' own checks fail
        // instead.
        runUntil { shadowOf(webView()).lastLoadDataWithBaseURL != null }
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(home)

    /**
     * Alternates draining the main looper with 20 ms real sleeps, so work finishing on background
     * threads can post back and run. With done always false it acts as a fixed ten-second drain. A
     * last check at the deadline still counts a condition met during the final sleep.
     */
    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    private fun webView() = page.findViewById<WebView>(R.id.webView)
    /**
     * The JS interface registered under the name maodou; casting it to the inner class lets tests
     * call bridge methods directly.
     */
    private fun bridge() = shadowOf(webView()).getJavascriptInterface("maodou") as PayWebViewActivity<*>.WebViewJsPay
    /**
     * Only the latest evaluated script is kept, so each check has to come before the next bridge
     * call replaces it.
     */
    private fun lastJs() = shadowOf(webView()).lastEvaluatedJavascript
    private fun loading() = page.findViewById<View>(R.id.loadingCl)
    /**
     * Counts order-loop requests in the backend's request log.
     */
    private fun loops() = backend.requests.count { it.path == "/api/feihua/v1/pay/h5/order/loop" }

    /** The order as the page hands it to buyCourse. */
    private fun orderJson(number: String, placeholder: Int = 0) = JSONObject()
        .put("payCallBack", "onPayResult")
        .put("order", JSONObject().put("orderId", number).put("orderNumber", number).put("appKey", "maodou").put("uToken", "token-u100"))
        .put("goods", JSONObject().put("isPlaceholder", placeholder))
        .put("price", 199).put("productName", "毛豆爱古诗年课").toString()

    @Test
    fun theProductPageIsTheLocalPayPageWithItsBridge() {
        val load = shadowOf(webView()).lastLoadDataWithBaseURL
        assertEquals(File(app.filesDir, "payweb/index.html").readText(), load.data)
        // The assertion message is the base URL itself, so a failure prints it.
        assertTrue(load.baseUrl, load.baseUrl.startsWith("file://${app.filesDir.absolutePath}/payweb/#/?channel=testid"))
        assertTrue(load.baseUrl, "&uid=u100&phone=13800000000" in load.baseUrl)

        // The answer comes back as evaluated JavaScript calling the fixed checkWechatCallback on
        // window.callbackMap.
        bridge().checkWechat()
        runUntil { lastJs() != null }
        assertEquals("javascript:window.callbackMap.checkWechatCallback({\"isHasWechat\":0})", lastJs())
        bridge().getPageSetting("onPageSetting")
        // Waits until the evaluated script names the callback passed in, then expects it to be
        // called with an empty string.
        runUntil { lastJs()!!.contains("onPageSetting") }
        assertEquals("javascript:window.callbackMap.onPageSetting(\"\")", lastJs())
    }

    @Test
    fun buyCourseTakesTheUsersTokenAndAsksForThePayDialog() {
        // The order is made on the backend, and its number is used for both orderId and
        // orderNumber in orderJson.
        val order = backend.area<PayArea>().createOrder("u100", "毛豆爱古诗年课", "199")
        // A placeholder goods entry (isPlaceholder 1) with a different token: buyCourse must
        // neither take that token nor leave the loading overlay showing.
        bridge().buyCourse(orderJson(order, placeholder = 1).replace("token-u100", "token-placeholder"))
        // A fixed ten-second drain, since there is no single event to wait for.
        runUntil { false }
        assertFalse(ApiConfig.thirdToken == "token-placeholder")
        assertEquals(View.GONE, loading().visibility)

        bridge().buyCourse(orderJson(order))
        runUntil { false }
        // The real order's uToken becomes the pay SDK's thirdToken.
        assertEquals("token-u100", ApiConfig.thirdToken)
        // the pay dialog is up over the page
        assertTrue(page.supportFragmentManager.findFragmentByTag("PayDialogFragment") is PayDialogFragment)
    }

    @Test
    fun aCancelledPaymentTellsThePageAndNothingIsPolled() {
        val order = backend.area<PayArea>().createOrder("u100", "毛豆爱古诗年课", "199")
        bridge().buyCourse(orderJson(order))
        // what the pay dialog does on "pay now"
        ThirdPayManager.startPay(page, order.toLong(), 199f, ThirdPayManager.PayChannel.PAY_ALIPAY, 1001)
        val started = shadowOf(page).nextStartedActivityForResult
        val alipay = Robolectric.buildActivity(AlipayActivity::class.java, started.intent).setup().get()
        runUntil { alipay.isFinishing }
        // Robolectric does not pass results between these activities by itself, so the code and
        // intent AlipayActivity set are handed back to the page here.
        shadowOf(page).receiveResult(started.intent, shadowOf(alipay).resultCode, shadowOf(alipay).resultIntent)
        runUntil { false }

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(alipay).resultCode)
        // The toast uses the common library's layout, so its text is read from that library's
        // tv_prompt view.
        assertEquals("用户中途取消", ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt).text.toString())
        assertEquals(View.GONE, loading().visibility)
        assertEquals("javascript:window.callbackMap.getPayRes({\"result\":\"fail\"})", lastJs())
        // No loop requests, no paid order and no home refresh: a cancel ends the flow before the
        // backend is polled.
        assertEquals(0, loops())
        assertFalse(payApi.isPaid(order))
        assertTrue(home.refreshes.isEmpty())
    }

    @Test
    fun aPaidOrderRefreshesTheRights() {
        val order = backend.area<PayArea>().createOrder("u100", "毛豆爱古诗年课", "199")
        // Rights start false, so the later true shows the payment changed them.
        assertEquals(false, RadioRepo.instance.getRadioCheckType("u100").blockingFirst().data.hasRight)
        bridge().buyCourse(orderJson(order))
        ThirdPayManager.startPay(page, order.toLong(), 199f, ThirdPayManager.PayChannel.PAY_WEIXIN, 1001)
        // the pay app says it paid; the backend decides
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)

        assertTrue(runUntil { loops() >= 1 })
        runUntil { false }
        // The order is still unpaid, so the overlay stays up with the pay-success tip while
        // polling goes on.
        assertEquals(View.VISIBLE, loading().visibility)
        assertEquals(page.getString(R.string.pay_success), page.findViewById<TextView>(R.id.loadingTipFtv).text.toString())
        assertTrue(home.refreshes.isEmpty())

        payApi.markPaid(order)
        // After markPaid the next loop reply reports the order paid; moving the looper clock one
        // second brings any delayed poll due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(runUntil { home.refreshes.any { it is RefreshHomeEvent } })
        assertEquals(true, home.hasRight)
        assertTrue(home.refreshes.any { it is PaySuccessEvent })
        assertEquals(PayStatusManager.paySuccessStatus(), PayStatusManager.getPayStatus())
        // Once paid, the overlay is hidden and the page's own callback, onPayResult, gets success.
        assertEquals(View.GONE, loading().visibility)
        assertTrue(runUntil { lastJs() == "javascript:window.callbackMap.onPayResult({\"result\":\"success\"})" })

        // the server's pay-success popup: a tap asks the parent's digits, and only the right ones open the poem home
        AuthManager.instance.userInfo = AuthManager.instance.userInfo!!.copy(age = 6)
        assertTrue(runUntil { page.supportFragmentManager.findFragmentByTag("paySuccessNew")?.view != null })
        val popup = page.supportFragmentManager.findFragmentByTag("paySuccessNew")!!.requireView()
        shadowOf(app).clearNextStartedActivities()
        popup.findViewById<View>(R.id.dialogImg).performClick()
        // For any first digit d from 0 to 9, d % 9 + 1 is a different digit from 1 to 9 (3 gives
        // 4, 8 gives 9, 9 gives 1), so this press is always wrong.
        ParentGatePad.button(popup, ParentGatePad.asked(popup)[0] % 9 + 1).performClick()
        // the pad shakes and asks anew; the parent reads the new digits after the pad's half-second
        // guard against a double tap (the new first digit may be the wrong one's button)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(600)
        // peek leaves the queue as it is, and nothing is queued yet: the wrong digit opened
        // nothing.
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        // Presses every digit now asked, in order.
        ParentGatePad.asked(popup).forEach { ParentGatePad.button(popup, it).performClick() }
        assertEquals(HomePoemActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun theBridgeTakesThePageWhereItAsks() {
        bridge().refreshUserRight()
        // refreshUserRight posts one RefreshHomeEvent, which Home handles within the post, so the
        // count is already 1.
        assertEquals(1, home.refreshes.size)
        bridge().gotoShare("{\"source\":\"pay\"}")
        bridge().login(null)
        runUntil { false }
        val login = shadowOf(app).nextStartedActivity
        // Login is queued first although gotoShare was called first, so the share start must reach
        // the queue later than login's.
        val invite = shadowOf(app).nextStartedActivity
        assertEquals(LoginPoemTransferActivity::class.java.name, login?.component?.className)
        assertEquals(NewInviteActivity::class.java.name, invite?.component?.className)
        assertEquals("pay", invite.getStringExtra("access_source"))

        bridge().gotoHome()
        runUntil { page.isFinishing }
        assertEquals(HomeActivity::class.java.name, shadowOf(app).peekNextStartedActivity()?.component?.className)
        // The second RefreshHomeEvent comes from gotoHome; the first was from refreshUserRight.
        assertEquals(2, home.refreshes.count { it is RefreshHomeEvent })
    }
}
