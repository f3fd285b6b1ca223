package com.baijiahulian.maodou.ui.transfer_introduction

import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.svideo.common.utils.DateTimeUtils
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common_share.WechatStandIn
import com.baijiahulian.maodou.common_share.WechatStandIn.runUntil
import com.baijiahulian.maodou.dialog.PosterCenterStainDialog
import com.baijiahulian.maodou.dialog.TransIntroShareSuccessDialog
import com.baijiahulian.maodou.dialog.TransferIntroductionDialogFragment
import com.baijiahulian.maodou.widget.common.AppContextHolder
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.ShareArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewInviteActivityTest {
    private lateinit var app: Application
    /**
     * A getter, so each use asks the current server for its share area.
     */
    private val share: ShareArea get() = server.area()

    companion object {
        // It is started lazily the first time any test uses it, and then it is reused by every
        // test in the class.
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        System.setProperty("maodou.wx.appId", "wx0123456789abcdef")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        AppContextHolder.instance.init(app)
        // API calls go to the local server. RetrofitClient is reset after the URL and the
        // interceptor list change, so that the client it builds next uses them.
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
        // The user id "1007" is the key under which the server counts this user's shares.
        AuthManager.instance.userInfo = UserInfo(uid = "u-7", userId = "1007", phone = "13800000007")
        share.inviteShares.clear()
        // An empty date means the success popup has not been shown today.
        ConfigManager.instance.setHasShowPosterShareDialog("")
    }

    /**
     * Returns the controller, not just the activity, so tests can pause and resume the page as a
     * trip to WeChat would.
     */
    private fun open(): ActivityController<NewInviteActivity> {
        // as the pay page's share entry opens it
        val controller = StartHost.open<NewInviteActivity>(app, ARouter.getInstance().build("/ui/transfer_introduction/InviteActivity")
            .withString("access_source", "")).setup()
        val page = controller.get()
        // The page counts as ready once the pager holds its three posters.
        assertTrue(runUntil { page.findViewById<ViewPager2>(R.id.viewPager).adapter?.itemCount == 3 })
        return controller
    }

    /**
     * Each dialog is a fragment found by its tag, and the result is null while it is not shown.
     */
    private fun NewInviteActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    private fun tap(view: View) {
        view.performClick()
        // Each tap lets 510 ms of real time pass. runUntil then runs with a condition that is
        // never true, so it returns only when its limit of 200 runs out, letting work posted by
        // the click run.
        Thread.sleep(510)
        runUntil(200) { false }
    }

    @Test
    fun thePosterSharedToAChatIsTheOneShownAndTheReturnShowsTheSuccessPopupOnceADay() {
        WechatStandIn.install(app)
        WechatStandIn.register(app)
        val controller = open()
        val page = controller.get()
        assertEquals("10.00元", page.findViewById<TextView>(R.id.cashTextView).text.toString())
        assertEquals("0金豆", page.findViewById<TextView>(R.id.goldCoinTextView).text.toString())
        // ViewPager2's first child is its internal RecyclerView, which gives access to the view of
        // each poster page.
        val pages = page.findViewById<ViewPager2>(R.id.viewPager).getChildAt(0) as RecyclerView
        assertTrue(runUntil { pages.findViewHolderForAdapterPosition(1) != null })
        val second = pages.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("每天十分钟，古诗伴成长", second.findViewById<TextView>(R.id.findText).text.toString())
        // The QR code image must hold a real bitmap, not just a placeholder drawable.
        assertNotNull((second.findViewById<ImageView>(R.id.scanImg).drawable as BitmapDrawable).bitmap)

        // share the second poster to a chat
        page.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        // The page is switched without animation, and the looper is run so that the pager settles
        // on poster two.
        runUntil(200) { false }
        tap(page.findViewById(R.id.leftBottomText))
        val shareDialog = page.dialog("TransferIntroductionDialogFragment") as TransferIntroductionDialogFragment
        val captured = NewInviteActivity.bitmap!!
        // The captured bitmap has the width of poster two's container, showing that the poster on
        // screen is the one captured.
        assertEquals(second.findViewById<View>(R.id.llContainer).width, captured.width)
        tap(shareDialog.requireView().findViewById(R.id.transIntroShareButton))
        val message = WechatStandIn.awaitMessage(app)!!
        // The left button shares to a chat (WXSceneSession), while the right button at 335 shares
        // to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, message.scene)
        assertTrue((message.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        // The server counts the share only after it is sent, so its count is awaited rather than
        // read at once.
        assertTrue(runUntil { share.inviteShares["1007"] == 1 })

        // back from WeChat: the success popup, once that day
        controller.pause().resume()
        // Resuming after the pause stands for coming back from WeChat, and it shows the success
        // popup because no date was stored.
        runUntil(200) { false }
        val success = page.dialog("TransIntroShareSuccessDialog") as TransIntroShareSuccessDialog
        // Showing the popup stores today's date, which is what suppresses it later the same day.
        assertEquals(DateTimeUtils.getTodayTime(), ConfigManager.instance.getHasShowPosterShareDialog())
        success.dismiss()
        tap(page.findViewById(R.id.rightBottomText))
        val again = page.dialog("TransferIntroductionDialogFragment") as TransferIntroductionDialogFragment
        tap(again.requireView().findViewById(R.id.transIntroShareButton))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WechatStandIn.awaitMessage(app)!!.scene)
        // The second share makes the count 2, yet after the next resume no popup appears (339),
        // because today's date is already stored.
        assertTrue(runUntil { share.inviteShares["1007"] == 2 })
        controller.pause().resume()
        runUntil(200) { false }
        assertNull(page.dialog("TransIntroShareSuccessDialog"))
    }

    @Test
    fun backShowsTheRetainPosterFirstAndItsCloseLeavesThePage() {
        val page = open().get()
        // Back is pressed only after the page has asked the server's popTransfer endpoint, so the
        // retain poster has been fetched first.
        assertTrue(runUntil { server.requests.any { it.path == "/api/feihua/v1/pub/popTransfer" } })
        runUntil(500) { false }
        page.onBackPressed()
        runUntil(200) { false }
        // The first back press does not leave the page; it shows the retain poster instead.
        assertFalse(page.isFinishing)
        val retain = page.dialog("PosterCenterStainDialog") as PosterCenterStainDialog
        val close = retain.requireView().findViewById<View>(R.id.payCloseImageViewLayout)
        // The close control is not visible at first, so the test waits for it before tapping.
        assertTrue(runUntil { close.visibility == View.VISIBLE })
        tap(close)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutWechatThePosterDoesNotGoOutAndNothingIsReported() {
        WechatStandIn.register(app)
        val page = open().get()
        tap(page.findViewById(R.id.leftBottomText))
        val shareDialog = page.dialog("TransferIntroductionDialogFragment") as TransferIntroductionDialogFragment
        tap(shareDialog.requireView().findViewById(R.id.transIntroShareButton))
        runUntil(500) { false }
        // With no WeChat, the share dialog closes, and the server records no share.
        assertNull(page.dialog("TransferIntroductionDialogFragment"))
        assertTrue(share.inviteShares.isEmpty())
    }
}
