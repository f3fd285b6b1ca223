package com.baijiahulian.maodou.wxapi

import android.app.Application
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.WechatStandIn
import com.baijiahulian.maodou.common_share.dialog.WXQRDialogFragment
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WXSkipTest {
    private lateinit var app: Application
    private lateinit var host: FragmentActivity

    class Events {
        /**
         * Event types are kept in arrival order, so the test can check both which events came and
         * how many.
         */
        val types = mutableListOf<Int>()

        @Subscribe
        fun on(event: CommonBusEvent) {
            types += event.type
        }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        System.setProperty("maodou.wx.appId", "wx0123456789abcdef")
        System.setProperty("maodou.wx.corpId", "ww0123456789")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        // This API URL becomes the base of the QR path checked at 690.
        BackendEnv.instance.apiUrl = "http://127.0.0.1:9"
        // The uid and phone of this user replace the zeros in the requested path (uid=0, phone=0).
        AuthManager.instance.userInfo = UserInfo(uid = "u-7", userId = "1007", phone = "13800000007")
        ARouter.init(app)
        WechatStandIn.asked.clear()
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun aWebPageOpensTheMiniProgramItNamesAndTheCustomerServiceChatOpensInWechat() {
        WechatStandIn.install(app)
        WechatStandIn.register(app)
        WXSkip.skipToWeChatMiniProgram(WebCallMiniBean().apply {
            userName = "gh_fedcba987654"; path = "pages/course/index?id=3"; env = "trial"
        }, host)
        WXSkip.skipToWeChatCustomerService("https://work.weixin.qq.example/kf/abc")

        // single fails the test unless exactly one launch call was recorded.
        val (_, launchArgs) = WechatStandIn.asked.single { it.first == "launchWXMiniprogram" }
        // containsAll checks only that these values are present, not their order. The list must
        // hold the user name, the path and "2".
        assertTrue(launchArgs.toString(), launchArgs.containsAll(listOf("gh_fedcba987654", "pages/course/index?id=3", "2")))
        val (_, chatArgs) = WechatStandIn.asked.single { it.first == "openCustomerServiceChat" }
        assertTrue(chatArgs.toString(), chatArgs.containsAll(listOf("ww0123456789", "https://work.weixin.qq.example/kf/abc")))
        // a phone: no QR besides
        assertNull(host.supportFragmentManager.findFragmentByTag("WXQRDialogFragment"))
    }

    @Test
    fun withoutWechatTheAddFriendPageShowsAsAQrCodeWithTheUsersIds() {
        WechatStandIn.register(app)
        val events = Events().also { EventBus.getDefault().register(it) }
        // Without WeChat, this path becomes query parameters for the QR code: to=addFriend, plus
        // the user's uid and phone and from=app.
        WXSkip.skipToWeChatMiniProgram("pages/addFriend/index&uid=0&phone=0&from=app", host)
        WechatStandIn.runUntil(200) { false }

        assertEquals("您还未安装微信客户端！", ShadowToast.getLatestToast().view!!
            .findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt).text)
        val qr = host.supportFragmentManager.findFragmentByTag("WXQRDialogFragment") as WXQRDialogFragment
        assertEquals("http://127.0.0.1:9/mp?miniprogrem=poementry&to=addFriend&uid=u-7&phone=13800000007&from=app",
            qr.requireArguments().getString("qr_path"))
        // Nothing was asked of WeChat in this case.
        assertTrue(WechatStandIn.asked.isEmpty())

        qr.requireView().findViewById<TextView>(R.id.wxQrCloseView).performClick()
        WechatStandIn.runUntil(200) { false }
        // Closing the QR dialog posts exactly one event, of type 6.
        assertEquals(listOf(6), events.types)
        // The default EventBus is shared across the process, so the subscriber is removed before
        // later tests can post to it.
        EventBus.getDefault().unregister(events)
    }
}
