/*
 * Launches RNBaseActivity with an entryName extra and finds the ReactRootView in its window by a
 * depth-first search. From that root's React context it gets the RNNativeModule and calls bridge
 * methods directly, as the JS side would. The parentCenter entry covers launch properties, browser
 * pages, the parent gate and closing. The download entry covers the evaluation setting, an
 * EventBus event forwarded to JS and the home-pop origin recorded on stop. The shareMap entry
 * covers poster sharing through WechatStandIn and the backend's ShareArea.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.baijiahulian.maodou.common_share.WechatStandIn
import com.baijiahulian.maodou.data.vo.StudyReportGuidePop
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.rnlib.RNShareTransferActivity
import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.JavaOnlyMap
import com.ixtavan.audio.HomePopFromTypeManager
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.ShareArea

/** The RN container: its React instance and root view, and the bridge module called as the JS side would. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNBaseActivityTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
        // The uid and phone set here are what the RN launch data and the browser URL are expected
        // to carry.
        AuthManager.instance.userInfo = UserInfo(uid = "u9", userId = "9", phone = "13800000001")
    }

    /**
     * Returns the controller, not the activity, so a test can drive later lifecycle steps such as
     * pause and stop.
     */
    private fun open(entryName: String) = Robolectric.buildActivity(
        RNBaseActivity::class.java, Intent(app, RNBaseActivity::class.java).putExtra("entryName", entryName)
    ).setup()

    /**
     * Depth-first over the view tree in child order: it returns the first ReactRootView reached,
     * or null when none is found.
     */
    private fun rootOf(view: View): ReactRootView? = when (view) {
        is ReactRootView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { rootOf(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theParentCentreStartsTheRnAppWithTheUserAndItsBridgeOpensPagesAndClosesIt() {
        val activity = open("parentCenter").get()
        val root = rootOf(activity.window.decorView)!!
        assertEquals("mdrn", root.jsModuleName)
        assertEquals("parentCenter", root.appProperties.getString("entryName"))
        // commonData arrives as a JSON string inside appProperties, so it is parsed before its
        // fields are read.
        val commonData = JSONObject(root.appProperties.getString("commonData")!!)
        assertEquals("u9", commonData.getString("uid"))
        assertEquals("13800000001", commonData.getString("phone"))

        // currentReactContext is null until the React instance has been created; the !! fails the
        // test there otherwise.
        val bridge = root.reactInstanceManager.currentReactContext!!.getNativeModule(RNNativeModule::class.java)!!
        assertEquals("mdRNBridge", bridge.name)
        // a page of the parent centre in the browser, with the user named in its query
        bridge.goWebPageBySystem(JavaOnlyMap.of("url", LoginHost.backend.url + "/page?a=1"))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The user's uid and phone are appended after the existing a=1 with &, giving
        // ...?a=1&uid=u9&phone=13800000001.
        assertEquals(LoginHost.backend.url + "/page?a=1&uid=u9&phone=13800000001", page.dataString)

        // a page behind the parent gate: the gate opens over the RN page
        bridge.parentVerify(JavaOnlyMap.of("url", LoginHost.backend.url + "/page"))
        // The gate is shown by a fragment transaction, so the looper is idled before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("extendVerificationDialogFragment")!!.isAdded)

        bridge.closeRN()
        // closeRN finishes the hosting activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsAndEventsReachTheRnPageAndTheDownloadPageMarksWhereHomeIsReturnedFrom() {
        val controller = open("download")
        val root = rootOf(controller.get().window.decorView)!!
        val context = root.reactInstanceManager.currentReactContext!!
        val bridge = context.getNativeModule(RNNativeModule::class.java)!!

        // with the evaluation switch on (the server's config), the page picks how strictly reading is scored
        ConfigManager.instance.setFeatuteEvaluatingSwtich(true)
        bridge.changeEvaluationCriteria(JavaOnlyMap.of("evaluationCriteriaId", 2))
        // The id passed from the page is stored as the user's evaluation criteria.
        assertEquals(2, AuthManager.instance.userEvaluationCriteria)

        // the memory game finished: the RN memory page is told
        EventBus.getDefault().post(CommonBusEvent(3))
        // Each entry of jsCalls is an array: index 1 holds the JS method name, and index 2 holds
        // its argument array, whose first element is the event name.
        assertTrue(context.jsCalls.any { it[1] == "emit" && (it[2] as Array<*>)[0] == "memoryFinishEvent" })

        // Pausing and then stopping the download page sets the home-pop origin to the download
        // type.
        controller.pause().stop()
        assertEquals(HomePopFromTypeManager.getDownloadType(), HomePopFromTypeManager.popFromType)
    }

    @Test
    fun aPosterSharedFromTheRnPageOpensTheShareScreenAndReportsTheCard() {
        WechatStandIn.install(app)
        // Set up before the page opens, so the share call has a WeChat client to hand off to.
        WechatStandIn.register(app)
        val root = rootOf(open("shareMap").get().window.decorView)!!
        val bridge = root.reactInstanceManager.currentReactContext!!.getNativeModule(RNNativeModule::class.java)!!

        bridge.shareToWeixinWithPoster(
            JavaOnlyMap.of(
                "popPosterInfo", JavaOnlyMap.of(
                    "avatarUrl", "", "posterImageExt", "", "nickname", "小豆", "qrCodeExt", "",
                    "courseCount", 3, "totalRead", 340, "opusCount", 0, "speechNum", 2
                ),
                "reportDatas", JavaOnlyMap.of("courseId", 31)
            )
        )
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(RNShareTransferActivity::class.java.name, screen.component!!.className)
        // The started intent carries the share type and the poster as a Serializable
        // StudyReportGuidePop.
        assertEquals(3, screen.getIntExtra("share_type", 0))
        val poster = screen.getSerializableExtra("poster_bean") as StudyReportGuidePop
        assertEquals("小豆", poster.nickName)
        // courseCount 3 in popPosterInfo comes out as poemCount 3.
        assertEquals(3, poster.poemCount)
        // the card shared is reported for the user
        assertTrue(WechatStandIn.runUntil { LoginHost.backend.area<ShareArea>().sharedCards["9"] == listOf(31) })
    }
}
