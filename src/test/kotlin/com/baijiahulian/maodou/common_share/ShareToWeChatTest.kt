/*
 * Tests sharing to WeChat through WechatStandIn. The invite share from TransferActivity sends a
 * mini-program message to a chat, the poster screen RNShareTransferActivity sends a picture to
 * Moments, and with install skipped the poster screen closes without sending. A BackendServer, one
 * for the whole JVM, serves ShareArea's pictures and records shared card ids. setUp sets the
 * WeChat app id and mini-program name as system properties, points the HTTP stack at that server
 * with a single ApiInterceptor, and signs in user 1007.
 */
package com.baijiahulian.maodou.common_share

import android.app.Application
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import android.provider.Settings
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.common_share.helper.ImageShareHelper
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.data.vo.StudyReportGuidePop
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.learntools.model.ShareContent
import com.baijiahulian.maodou.learntools.model.ShareShowInfo
import com.baijiahulian.maodou.module_network.repo.SharePoemCardRepo
import com.baijiahulian.maodou.rnlib.R
import com.baijiahulian.maodou.rnlib.RNShareTransferActivity
import com.baijiahulian.maodou.ui.TransferActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class ShareToWeChatTest {
    private lateinit var app: Application
    /**
     * A getter on the companion's lazy server, so every test sees the same area and any state left
     * in it.
     */
    private val share: ShareArea get() = server.area()

    companion object {
        /** One backend for the JVM: the app's repos keep the HTTP client they were built with. */
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        System.setProperty("maodou.wx.appId", "wx0123456789abcdef")
        // The mini-program name set here is expected back, without its @app suffix, in the message
        // below.
        System.setProperty("maodou.wx.miniUserName", "gh_0123456789ab")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // The reset comes after the URL and interceptor changes, so repos built afterwards send
        // requests to this server.
        RetrofitClient.instance.reset()
        ARouter.init(app)
        // The avatar URL and the userId 1007 both reappear in the mini-program path.
        AuthManager.instance.userInfo = UserInfo(uid = "u-7", userId = "1007", nickName = "小明", avatar = share.picture("avatar", 1))
    }

    /**
     * workCount 0 makes the card fall back to the words-read figure, and readWordCount 340 shows
     * up as its text.
     */
    private fun poster() = StudyReportGuidePop(posterUrl = share.picture("poster", 2), nickName = "小明", poemCount = 12,
        workCount = 0, readWordCount = 340, expressCount = 5, qrCodeUrl = "${server.url}/mp?to=poemCard")

    /** The poster screen as the poem card page (RN) opens it: by its route, with the poster. */
    private fun openPoster(): RNShareTransferActivity {
        // Under Robolectric, navigation only records the started intent, and the next line builds
        // the screen from it.
        ARouter.getInstance().build("/rn2/base2/RNShareTransferActivity")
            .withSerializable("poster_bean", poster()).withInt("share_type", 3).navigation()
        return Robolectric.buildActivity(RNShareTransferActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun theInviteShareSendsTheMiniProgramPageToAChatAndClosesOnReturn() {
        WechatStandIn.install(app)
        WechatStandIn.register(app)
        val invite = InviteInfo(1, ShareShowInfo(7, "小猫钓鱼", "Kitten Fishing", share.picture("cover", 7),
            ShareContent("一起读绘本", share.picture("thumb", 3))))
        // setup runs the screen's creation, which starts the share from the invite extra.
        val screen = Robolectric.buildActivity(TransferActivity::class.java, Intent().putExtra("invite_info", invite)).setup()

        val request = WechatStandIn.awaitMessage(app)!!
        val program = request.message.mediaObject as WXMiniProgramObject
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene)
        assertEquals("gh_0123456789ab", program.userName.removeSuffix("@app"))
        assertTrue(program.path, program.path.startsWith("pages/help/help"))
        // inviteUid comes from userId 1007, not from uid u-7.
        assertTrue(program.path, program.path.contains("?source=app&inviteUid=1007&avatarUrl=${share.picture("avatar", 1)}&"))
        assertTrue(program.path, program.path.endsWith("&sharePicBookName=小猫钓鱼&sharePicBookEnName=Kitten Fishing&shareCover=${share.picture("cover", 7)}&sharePicBookId=7"))
        assertEquals("一起读绘本", request.message.title)
        assertTrue(request.message.thumbData.isNotEmpty())
        // The sharing flag stays set until the screen is resumed after WeChat.
        assertTrue(ShareHelper.isSharing)

        // back from WeChat
        screen.pause().resume()
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun aPosterCardGoesToTheMomentsAsAPictureAndTheShareIsReported() {
        WechatStandIn.install(app)
        WechatStandIn.register(app)
        val screen = openPoster()

        val request = WechatStandIn.awaitMessage(app)!!
        // A poster goes to the Moments scene as image data, not to a chat.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.scene)
        assertTrue((request.message.mediaObject as WXImageObject).imageData.isNotEmpty())
        assertTrue(ImageShareHelper.hasShared)
        // no recitation works yet: the card shows the words read instead
        assertEquals("累计阅读", screen.findViewById<TextView>(R.id.workTextViewTopForPoemCard).text)
        assertEquals("340字", screen.findViewById<TextView>(R.id.workTextViewBottomForPoemCard).text)

        // Each call reports one card; the area keeps ids per userId in the order they came.
        SharePoemCardRepo().shareCardUp(31).blockingFirst()
        SharePoemCardRepo().shareCardUp(32).blockingFirst()
        assertEquals(listOf(31, 32), share.sharedCards["1007"])
    }

    @Test
    fun withoutWechatNothingGoesOutAndThePosterScreenCloses() {
        WechatStandIn.register(app)
        val screen = openPoster()

        // runUntil returns whether the condition held before it gave up, so true means the screen
        // finished.
        assertTrue(WechatStandIn.runUntil { screen.isFinishing })
        assertFalse(ImageShareHelper.hasShared)
        // No activity was started for the share when WeChat was not installed.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
