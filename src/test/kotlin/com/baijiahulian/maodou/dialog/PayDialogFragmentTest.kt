/*
 * Shows PayDialogFragment with an order made on a local PayApiServer and checks the prices it
 * shows, the onDismiss flag that says whether the user went to pay, and what paying with Alipay
 * does. setUp must configure the pay SDK before any dialog: test server type, app info,
 * PayExtraKeys.init, the API base URL pointed at the stub, and a token check. Paying starts
 * AlipayActivity for a result; run without the Alipay app it finishes unpaid, and the stub records
 * the request it received.
 */
package com.baijiahulian.maodou.dialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PayOrderInfo
import com.baijiahulian.pay.sdk.PayExtraKeys
import com.baijiahulian.pay.sdk.PaySdk
import com.baijiahulian.pay.sdk.api.ApiConfig
import com.baijiahulian.pay.sdk.third.alipay.AlipayActivity
import com.ixtavan.ei.common.config.AppConfig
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
class PayDialogFragmentTest {
    /**
     * Made anew in setUp and stopped in tearDown, so each test has its own orders and request log.
     */
    private lateinit var server: PayApiServer
    private lateinit var host: AppCompatActivity

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppConfig.init(app, "test", 0)
        server = PayApiServer()
        PayExtraKeys.setServerType(PayExtraKeys.ServerType.TYPE_TEST)
        PayExtraKeys.setAppInfo(PayExtraKeys.AppType.APP_MAODOU, "")
        PayExtraKeys.init(app)
        ApiConfig.configure(server.baseUrl)
        PaySdk.checkToken("app-key", "user-token")
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Idles the main looper every 10 ms until done() is true; after 10 s check throws an
     * IllegalStateException saying timed out.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The dialog as the route /dialog/PayDialogFragment makes it: the page's extras as arguments. */
    private fun show(orderNumber: String, info: PayOrderInfo): PayDialogFragment {
        val dialog = PayDialogFragment()
        dialog.arguments = Bundle().apply {
            // The order number goes in as a serialized Long, so a non-numeric order id would throw
            // NumberFormatException here.
            putSerializable("order_number", orderNumber.toLong())
            putSerializable("price", info.price)
            putSerializable("order_info", info)
        }
        dialog.show(host.supportFragmentManager, "PayDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * Reads a TextView's text from the shown dialog; requireView throws if the view is gone.
     */
    private fun PayDialogFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun payNowPaysTheOrderWithAlipayAndACancelLeavesItUnpaid() {
        val order = server.createOrder("毛豆爱古诗年课", "199")
        val dialog = show(order, PayOrderInfo().apply { price = 199f; productName = "毛豆爱古诗年课" })
        var paying: Boolean? = null
        dialog.setOnDismissListener(object : PayDialogFragment.OnDismissListener {
            override fun onDismiss(isGoToPayInitiative: Boolean) { paying = isGoToPayInitiative }
        })
        assertEquals("毛豆爱古诗年课", dialog.text(R.id.productName))
        assertEquals("¥199.0", dialog.text(R.id.productTotalPrice))

        dialog.requireView().findViewById<android.view.View>(R.id.zfbPayWayRl).performClick()
        // The Alipay row is chosen first, then pay now; the listener must then have received true.
        dialog.requireView().findViewById<android.view.View>(R.id.payAtNow).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, paying)

        val started = shadowOf(host).nextStartedActivityForResult
        // 1001 is the request code the dialog is expected to start the Alipay page with.
        assertEquals(1001, started.requestCode)
        assertEquals(AlipayActivity::class.java.name, started.intent.component!!.className)
        assertEquals(order.toLong(), started.intent.getLongExtra("purchase_id", 0))
        // the Alipay app is not here: the user ends up not paying
        val pay = Robolectric.buildActivity(AlipayActivity::class.java, started.intent).setup().get()
        idleUntil { pay.isFinishing }
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(pay).resultCode)
        // Requests are path-and-parameter pairs; the thirdPay call carries the order as
        // purchase_id and the price formatted as 199.0.
        assertTrue(server.requests.any { it.first == "pay/thirdPay" && it.second["purchase_id"] == order && it.second["money"] == "199.0" })
        assertFalse(server.isPaid(order))
    }

    @Test
    fun aCouponComesOffThePriceAndClosingWithoutPayingSaysSo() {
        val info = PayOrderInfo().apply {
            // The expected figures fit 99 − 79 = 20 already saved and 79 − 10 = 69 as the total
            // after the coupon.
            price = 79f; actualPrice = 99f; couponType = 1
            coupon = PayOrderInfo.Coupon().apply { couponName = "新人券"; discount = 10f }
        }
        val dialog = show(server.createOrder("年课", "79"), info)
        var paying: Boolean? = null
        dialog.setOnDismissListener(object : PayDialogFragment.OnDismissListener {
            override fun onDismiss(isGoToPayInitiative: Boolean) { paying = isGoToPayInitiative }
        })
        assertEquals("新人券（减10.0元）", dialog.text(R.id.couponAccount))
        assertEquals("已优惠 ¥20.0", dialog.text(R.id.productFavorable))
        assertEquals("¥69.0", dialog.text(R.id.productTotalPrice))

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Dismissing from code reports false, and no pay page was started for a result.
        assertEquals(false, paying)
        assertEquals(null, shadowOf(host).nextStartedActivityForResult)
    }
}
