/*
 * Checks the route popup under Robolectric. Each test builds the popup in one of two ways: through
 * its ARouter path with a bean under the "can_buy_bean" key, or through WelfareDelegate's RN entry
 * points. It then shows the popup on a plain AppCompatActivity. The test taps the popup's views
 * and checks the next started activity, the latest toast and the event reports the stub backend
 * keeps. setUp signs in user "7" before the host is built, and reports filters on that uid, so
 * every logging assertion depends on that order. DialogFragment show and dismiss commit on a later
 * looper pass, which is why every lookup goes through shown and idles first.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.rnlib.module.WelfareDelegate
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.LogArea

/**
 * The server popup (/dialog/routeDialog): shown from its bean as the RN pages and the screens hand
 * it over, and its tap dispatched by the bean's "to" as RouteDistributor does (an app route, an H5
 * page, a mini program); a popup that asks for the parent check shows the digit pad first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouteDialogFragmentTest {
    /**
     * Built fresh for each test. Its supportFragmentManager holds every popup shown here, under
     * the tag "route" or "rnDialog".
     */
    private lateinit var host: AppCompatActivity
    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     * shadowOf(app) on it records the activities the popup starts.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        // Prepared first because the tests later use LoginHost.backend, LoginHost.runUntil and
        // LoginHost.latestToast.
        LoginHost.prepare()
        // a child whose age the age page saved
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7", age = 6)
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it at once.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Returns null when no fragment has the tag, which is how the tests prove a popup closed.
     * Idling first runs the pending show or dismiss transaction, so the lookup sees the final
     * state.
     */
    private fun shown(tag: String): RouteDialogFragment<*>? {
        shadowOf(Looper.getMainLooper()).idle()
        return host.supportFragmentManager.findFragmentByTag(tag) as RouteDialogFragment<*>?
    }

    /**
     * Passes the bean as a Serializable and shows the popup under "route". The !! fails the test
     * if the popup did not attach.
     */
    private fun popup(bean: CommonRouteDialogBean): RouteDialogFragment<*> {
        val dialog = ARouter.getInstance().build("/dialog/routeDialog")
            .withSerializable("can_buy_bean", bean).navigation() as RouteDialogFragment<*>
        dialog.show(host.supportFragmentManager, "route")
        return shown("route")!!
    }

    /** The contents of the user's reports of this event that the backend keeps. */
    private fun reports(event: String): List<JSONObject> = LoginHost.backend.area<LogArea>().eventReports
        .filter { it.eventName == event && it.uid == "7" }.map { it.content }

    /**
     * runUntil gives false when done never holds before its limit, and this assertion turns that
     * timeout into a failure.
     */
    private fun waitFor(done: () -> Boolean) = assertTrue(LoginHost.runUntil(done = done))

    @Test
    fun theRnBuyPopupShowsItsImageAndReportsItsShowing() {
        // The count before showing, so the wait below passes only on a report made by this
        // showing.
        val before = reports("poetry_pop_up_window").size
        // The map carries what the RN page sends: "to" 1 with a route, mediaType 1, and
        // closeButtonDisplay 1, which the close button check below needs.
        WelfareDelegate().showBuyPopup(
            JavaOnlyMap.of(
                "id", 3, "to", 1, "imgUrl", LoginHost.backend.url + "/pop.png", "link", "",
                "route", "/course/CourseActivity", "entranceMode", "rn_buy", "voiceUrl", "",
                "sceneType", "1", "activityId", 0, "closeButtonDisplay", 1, "mediaUrl", "",
                "source", 0, "mediaType", 1
            ), host
        )
        val dialog = shown("rnDialog")!!
        val view = dialog.requireView()
        assertEquals(View.VISIBLE, view.findViewById<ImageView>(R.id.dialogImg).visibility)
        assertEquals(View.VISIBLE, view.findViewById<ImageView>(R.id.closeImgBtn).visibility)
        // The report reaches the backend asynchronously, hence the wait before its last entry is
        // read.
        waitFor { reports("poetry_pop_up_window").size > before }
        assertEquals("rn_buy", reports("poetry_pop_up_window").last().getString("entranceMode"))

        // the close button closes it without going anywhere
        shadowOf(app).clearNextStartedActivities()
        view.findViewById<ImageView>(R.id.closeImgBtn).performClick()
        assertNull(shown("rnDialog"))
        // The started list was cleared above and peek does not consume it, so null means the close
        // started nothing.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun aTapGoesWhereTheBeanSays() {
        // an app route
        shadowOf(app).clearNextStartedActivities()
        // Each case makes a fresh bean and reuses the tag "route". That works only because each
        // previous popup has already closed.
        var dialog = popup(CommonRouteDialogBean().apply {
            to = 1; route = "/course/CourseActivity"; mediaType = 1; imgUrl = LoginHost.backend.url + "/a.png"
            entranceMode = "home_pop"
        })
        dialog.requireView().findViewById<ImageView>(R.id.dialogImg).performClick()
        // nextStartedActivity consumes the intent, so the H5 case below reads its own intent and
        // not this one.
        assertEquals(CourseActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertNull(shown("route"))
        // The bean's entranceMode tells this click report apart from other click reports by the
        // same user.
        waitFor { reports("poetry_click_window").any { it.getString("entranceMode") == "home_pop" } }

        // an H5 page opens in the app's web page
        dialog = popup(CommonRouteDialogBean().apply {
            to = 3; url = LoginHost.backend.url + "/h5/product"; mediaType = 1; imgUrl = LoginHost.backend.url + "/b.png"
        })
        dialog.requireView().findViewById<ImageView>(R.id.dialogImg).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, page?.component?.className)
        // The check allows anything the popup appends after the given url.
        assertTrue(page!!.getStringExtra("url")!!.startsWith(LoginHost.backend.url + "/h5/product"))

        // a mini program, with WeChat not installed: the user is told
        dialog = popup(CommonRouteDialogBean().apply {
            to = 2; route = "pages/course/index?from=pop"; miniEnv = 0; mediaType = 1; imgUrl = LoginHost.backend.url + "/c.png"
        })
        dialog.requireView().findViewById<ImageView>(R.id.dialogImg).performClick()
        assertEquals("您还未安装微信客户端！", LoginHost.latestToast())
        // The toast is the only effect, and no activity is started.
        assertNull(shadowOf(app).peekNextStartedActivity())

        // "to" 0 only closes
        dialog = popup(CommonRouteDialogBean().apply { to = 0; mediaType = 1; imgUrl = LoginHost.backend.url + "/d.png" })
        dialog.requireView().findViewById<ImageView>(R.id.dialogImg).performClick()
        assertNull(shown("route"))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun aPopupFromTheRnJumpAsksTheParentFirstAndGoesOnTheRightDigits() {
        shadowOf(app).clearNextStartedActivities()
        // The RN jump uses its own keys (jumpType, img, androidRoute, activityName). Its
        // parentVerify 1 puts the parent check before the jump.
        WelfareDelegate().doActionByRoute(
            JavaOnlyMap.of(
                "jumpType", 1, "img", LoginHost.backend.url + "/e.png", "androidRoute", "/course/CourseActivity",
                "activityName", "rn_jump", "parentVerify", 1
            ), host
        )
        val dialog = shown("rnDialog")!!
        val view = dialog.requireView()
        // With parentVerify set, this tap does not navigate; it swaps the image for the digit pad.
        view.findViewById<ImageView>(R.id.dialogImg).performClick()
        // the digit pad instead of the jump
        assertEquals(View.VISIBLE, view.findViewById<FrameLayout>(R.id.containerLayout).visibility)
        assertEquals(View.GONE, view.findViewById<ImageView>(R.id.dialogImg).visibility)
        // ParentGatePad reads the digits the pad's question shows. Each one is then tapped in the
        // order asked.
        val question = ParentGatePad.asked(view)
        assertEquals(3, question.size)
        question.forEach { ParentGatePad.button(view, it).performClick() }
        // the right digits: the popup does what it was for (this bean names no target) and closes
        assertNull(shown("rnDialog"))
        assertNull(shadowOf(app).peekNextStartedActivity())
    }
}
