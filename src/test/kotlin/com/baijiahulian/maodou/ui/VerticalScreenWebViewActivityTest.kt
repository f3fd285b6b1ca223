/*
 * Opens VerticalScreenWebViewActivity by route with a policy URL and checks its JavaScript bridge,
 * registered as "maodou". callWeiXinApplet asks WeChat to launch the mini-program named by the
 * system property, with the path from its JSON argument. gotoHome finishes the page, starts
 * HomePoemActivity and posts the unlock event, then the refresh event. The WeChat properties are
 * set, and the WeChat helper installed and registered, before the page opens.
 */
package com.baijiahulian.maodou.ui

import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.common_share.WechatStandIn
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.UnlockExperienceClassRefreshHomeEvent
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerticalScreenWebViewActivityTest {

    /** Plays the home screen: the events it refreshes on. */
    class Home {
        val events = mutableListOf<Class<*>>()

        @Subscribe
        fun on(event: RefreshHomeEvent) {
            events += event.javaClass
        }

        @Subscribe
        fun on(event: UnlockExperienceClassRefreshHomeEvent) {
            events += event.javaClass
        }
    }

    @Test
    fun thePageOpensTheMiniProgramItNamesThenGoesHome() {
        System.setProperty("maodou.wx.appId", "wx0123456789abcdef")
        System.setProperty("maodou.wx.miniUserName", "gh_0123456789ab")
        val app = LoginHost.prepare()
        AuthManager.instance.appType = 2
        WechatStandIn.install(app)
        WechatStandIn.register(app)
        // Cleared so that single() below sees only the calls this test makes.
        WechatStandIn.asked.clear()
        val home = Home().also { EventBus.getDefault().register(it) }
        val url = "${LoginHost.backend.url}/policy"
        // as the home's add-class-teacher popup opens it
        val page = StartHost.open<VerticalScreenWebViewActivity>(app, ARouter.getInstance().build("/ui/verticalscreenwebview")
            .withString("url", url).withInt("arg_param_from_type", 1)).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The cast fails unless the object registered under "maodou" is the activity's WebViewJs.
        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as VerticalScreenWebViewActivity.WebViewJs

        // The argument is JSON; only its "path" value is expected to reach the launch call.
        bridge.callWeiXinApplet("{\"path\":\"pages/addFriend/index?from=app\"}")
        // Each entry pairs the name of the WeChat call with its arguments; single() fails unless
        // exactly one launch was asked.
        val (_, args) = WechatStandIn.asked.single { it.first == "launchWXMiniprogram" }
        // The launch names the mini-program user name from the system property and passes the
        // page's path unchanged.
        assertTrue(args.toString(), args.containsAll(listOf("gh_0123456789ab", "pages/addFriend/index?from=app")))

        bridge.gotoHome()
        assertTrue(WechatStandIn.runUntil { page.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        // Order matters: the unlock event comes before the home refresh.
        assertEquals(listOf(UnlockExperienceClassRefreshHomeEvent::class.java, RefreshHomeEvent::class.java), home.events)
        // Unregisters the subscriber so it stops collecting events; this line runs only when every
        // assertion before it passed.
        EventBus.getDefault().unregister(home)
    }
}
