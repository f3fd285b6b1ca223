/*
 * Drives the payment SDK's screens against a local stub pay server under Robolectric, then checks
 * what each screen starts, what result it hands back and what the server recorded. setUp points
 * the SDK at the stub and obtains a token, and every test starts from a bare host activity.
 * ThirdPayManager.startPay asks that host to start a channel activity for a result; launched
 * replays that request the way the system would. idleUntil then runs the main looper until the
 * flow settles. The WeChat test also installs a fake WeChat package so the SDK has an app to hand
 * the order to.
 */
package com.baijiahulian.pay.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.pay.sdk.activity.CashierDeskActivity
import com.baijiahulian.pay.sdk.api.ApiConfig
import com.baijiahulian.pay.sdk.third.ThirdPayManager
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity
import com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity
import com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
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
import stubs.server.PayApiServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaySdkTest {

    /**
     * A fresh stub server per test, so orders, payments and recorded requests never leak between
     * tests.
     */
    private lateinit var server: PayApiServer
    private lateinit var app: Application
    /**
     * A plain activity that ThirdPayManager.startPay is given, so every pay screen appears as
     * something it started for a result.
     */
    private lateinit var host: Activity

    @Before
    fun setUp() {
        // Order matters: server type and app info are set before PayExtraKeys.init, and the base
        // URL is set before the token check, so that check goes to the stub.
        app = ApplicationProvider.getApplicationContext()
        server = PayApiServer()
        PayExtraKeys.setServerType(PayExtraKeys.ServerType.TYPE_TEST)
        PayExtraKeys.setAppInfo(PayExtraKeys.AppType.APP_MAODOU, "")
        PayExtraKeys.init(app)
        ApiConfig.configure(server.baseUrl)
        // Clearing first makes checkToken store this test's token rather than a leftover one, and
        // the assertion stops the test early if storing it fails.
        ApiConfig.clearToken()
        assertTrue(PaySdk.checkToken("app-key", "user-token"))
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Stops the stub so its port and threads do not outlive the test.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Polls for up to 10 s of wall-clock time, throwing IllegalStateException from check on
     * timeout. Each round runs the main looper's pending work and sleeps 10 ms so that network
     * work on other threads can answer.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts what the host was asked to start for a result, as the system would. */
    private inline fun <reified T : Activity> launched(): T {
        // Takes, and so consumes, the host's most recent start-for-result, which means each call
        // sees a new request. The assertion fails if the SDK chose another screen.
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(T::class.java.name, intent.component!!.className)
        // Builds the screen from the same intent, so it gets the extras startPay put there.
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** A WeChat app stand-in: the package the WeChat SDK looks for, with the pay entry it names. */
    private fun installWechatStandIn() {
        // Copies the SDK's own WX_APP_SIGNATURE value by reflection, so the installed package
        // carries exactly that string as its signature.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    // The class named here is the one the test later expects the pay screen to
                    // start.
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.StandInPayEntry")
                }
            }
        })
    }

    @Test
    fun wechatPayHandsTheOrderToWechatAndACancelLeavesItUnpaid() {
        // Must run before startPay, or no package with this name exists when the pay screen looks
        // for one.
        installWechatStandIn()
        val order = server.createOrder("唐诗启蒙课", "99")
        // 1001 is the request code; the amount is passed as a Float next to the order id parsed as
        // a Long.
        ThirdPayManager.startPay(host, order.toLong(), 99f, ThirdPayManager.PayChannel.PAY_WEIXIN, 1001)
        val pay = launched<WeixinPayActivity>()

        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // with nextStartedActivity.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }
        assertEquals("com.tencent.mm.StandInPayEntry", shadowOf(app).nextStartedActivity.component!!.className)
        // Each recorded request is a pair of path and parameter map; this checks that the order
        // went to pay/thirdPay with the WeChat method before WeChat opened.
        assertTrue(server.requests.any { it.first == "pay/thirdPay" && it.second["purchase_id"] == order && it.second["pay_method"] == "weixinpay" })

        // WeChat comes back through the entry activity: the user cancelled
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = -2 })
        // After the entry activity reports errCode -2, the pay screen finishes with
        // RESULT_CANCELED.
        idleUntil { pay.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        // A cancel must not mark the order paid on the server.
        assertFalse(server.isPaid(order))
    }

    @Test
    fun alipayEndsUnpaidWhenTheUserCancelsInAlipay() {
        // No Alipay app is installed here, and the test expects this to end the same way as a
        // cancel.
        val order = server.createOrder("宋词精读课", "49.9")
        ThirdPayManager.startPay(host, order.toLong(), 49.9f, ThirdPayManager.PayChannel.PAY_ALIPAY, 1001)
        val pay = launched<AlipayActivity>()

        idleUntil { pay.isFinishing }
        // The cancel comes back as RESULT_FIRST_USER, with the reason carried as a string under
        // EXTRA_MSG.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pay).resultCode)
        assertEquals("用户中途取消", shadowOf(pay).resultIntent.getStringExtra(PayExtraKeys.EXTRA_MSG))
        // The server is still asked for the third-party order before the cancel.
        assertTrue(server.requests.any { it.first == "pay/thirdPay" && it.second["pay_method"] == "alipay" })
        assertFalse(server.isPaid(order))
    }

    @Test
    fun cashierDeskShowsTheOrderAndPaysThroughTheChosenChannel() {
        // Unlike startPay, the desk gets the order number as a String extra and loads the order
        // itself.
        val order = server.createOrder("古诗词年课", "199")
        val intent = Intent(app, CashierDeskActivity::class.java)
            .putExtra("order_number", order).putExtra("pay_type", "2")
        val desk = Robolectric.buildActivity(CashierDeskActivity::class.java, intent).setup().get()

        // The name field fills only when the order details arrive from the server, so this is the
        // point where the money and the list can be checked.
        idleUntil { desk.findViewById<TextView>(R.id.cashier_desk_order_name_tv).text.isNotEmpty() }
        assertEquals("199", desk.findViewById<TextView>(R.id.cashier_desk_pay_order_money_tv).text.toString())
        // Three pay ways are offered for this order.
        assertEquals(3, desk.findViewById<ListView>(R.id.cashier_desk_pay_way_lv).adapter.count)

        // With no row chosen by the test, the confirm button hands the order to the WeChat pay
        // screen.
        desk.findViewById<TextView>(R.id.layout_pay_sdk_pay_ok).performClick()
        val next = shadowOf(desk).nextStartedActivityForResult
        assertEquals(WeixinPayActivity::class.java.name, next.intent.component!!.className)
        // The order number passed as a String comes out as the Long extra purchase_id.
        assertEquals(order.toLong(), next.intent.getLongExtra("purchase_id", 0))
        // Closes the desk so it does not stay open after the test.
        desk.onBackPressed()
    }

    @Test
    fun friendPayHandsBackThePageWhereAFriendPays() {
        val order = server.createOrder("古诗词年课", "199")
        val intent = Intent(app, CashierDeskActivity::class.java).putExtra("order_number", order)
        val desk = Robolectric.buildActivity(CashierDeskActivity::class.java, intent).setup().get()
        val list = desk.findViewById<ListView>(R.id.cashier_desk_pay_way_lv)
        // Waits until all three pay-way rows have been loaded from the server.
        idleUntil { list.adapter.count == 3 }

        // Builds the third row's view through the adapter and clicks its container to pick that
        // pay way.
        list.adapter.getView(2, null, list).findViewById<View>(R.id.item_cashier_desk_convert_rl).performClick()
        desk.findViewById<TextView>(R.id.layout_pay_sdk_pay_ok).performClick()
        // This channel opens no pay screen: the desk itself finishes with a result.
        idleUntil { desk.isFinishing }
        // The desk returns this result code, and EXTRA_MSG carries the stub's daifu page URL for
        // the order.
        assertEquals(1003023902, shadowOf(desk).resultCode)
        assertEquals("${server.baseUrl}daifu?order_number=$order",
            shadowOf(desk).resultIntent.getStringExtra(PayExtraKeys.EXTRA_MSG))
    }

    @Test
    fun aPaidOrderIsNotHandedToThePayAppAgain() {
        val order = server.createOrder("唐诗启蒙课", "99")
        // Marked paid before startPay, so the pay screen finds it already paid.
        server.markPaid(order)
        ThirdPayManager.startPay(host, order.toLong(), 99f, ThirdPayManager.PayChannel.PAY_ALIPAY, 1001)
        val pay = launched<AlipayActivity>()

        idleUntil { pay.isFinishing }
        // Finishes with RESULT_FIRST_USER and EXTRA_CODE 1003023002 rather than a cancel message.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pay).resultCode)
        assertEquals(1003023002, shadowOf(pay).resultIntent.getIntExtra(PayExtraKeys.EXTRA_CODE, 0))
    }
}
