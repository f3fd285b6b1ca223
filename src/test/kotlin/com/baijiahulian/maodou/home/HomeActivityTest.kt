package com.baijiahulian.maodou.home

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.RouteActivity
import com.baijiahulian.maodou.ui.manager.CurrentCourseManager
import com.baijiahulian.maodou.ui.widgets.WeekView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.CommonPopWindow
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.LogArea
import stubs.server.PayApiServer
import stubs.server.PayArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeActivityTest {

    // one per JVM, as the app's repos keep the HTTP client of the first test
    private val backend get() = StartHost.backend
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        MMKV.initialize(app)
        ARouter.init(app)
        // the parent granted the microphone and storage when asked
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the home binds its music service, as on a device
        val music = Robolectric.setupService(BgMusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgMusicService::class.java), music.onBind(null))
    }

    private fun openHome(): Pair<HomeActivity, RecyclerView> {
        val infoBefore = backend.requests.count { it.path.endsWith("course/homeInfo") }
        // the home is opened as the splash and the sign-in screens open it (home type 0)
        val activity = StartHost.open<HomeActivity>(app, ARouter.getInstance().build("/home/main")).setup().get()
        val map = activity.findViewById<RecyclerView>(R.id.homeMapRecyclerView)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            ((map.adapter?.itemCount ?: 0) == 0 || backend.requests.count { it.path.endsWith("course/homeInfo") } == infoBefore)) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        map.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 4000, 800)
        return activity to map
    }

    private fun course(map: RecyclerView, week: Int, course: Int): View =
        (map.findViewHolderForAdapterPosition(week)!!.itemView as WeekView).findCourseViewByPosition(course)!!

    @Test
    fun theWeeksComeFromTheBackendAnOpenCourseOpensAClosedOneTellsTheTipAndALockedOneShowsTheUnlockPopup() {
        val (home, map) = openHome()
        assertEquals(2, map.adapter!!.itemCount)
        val firstWeek = map.findViewHolderForAdapterPosition(0)!!.itemView as WeekView
        assertEquals("春", firstWeek.weekTitle.text.toString())

        // the second course waits for the first: the tip the first course names, no screen
        shadowOf(app).clearNextStartedActivities()
        course(map, 0, 1).performClick()
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt)
        assertEquals("先学完前面的课程吧", toast.text.toString())
        assertNull(shadowOf(app).peekNextStartedActivity())

        // the first course is open: the home goes to the course screen with it
        course(map, 0, 0).performClick()
        assertEquals(1001, CurrentCourseManager.instance.getCurrentCourseId())
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(CourseActivity::class.java.name, opened?.component?.className)
        assertEquals(1001, opened!!.getIntExtra("course_id", -1))

        // the second week is not paid for: the server's unlock popup (type 1) comes up
        course(map, 1, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentByTag("UnlockCourseDialogFragment") is UnlockCourseDialogFragment)

        // an order of the user paid (as the pay page buys one): the week is open and its first course
        // waits for the first week's courses (a tip, no popup)
        val payApi = PayApiServer().also { backend.area<PayArea>().payApi = it }
        payApi.markPaid(backend.area<PayArea>().createOrder("7", "课程", "99"))
        val (paidHome, paidMap) = openHome()
        shadowOf(app).clearNextStartedActivities()
        course(paidMap, 1, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedActivity())
        assertNull(paidHome.supportFragmentManager.findFragmentByTag("UnlockCourseDialogFragment"))
        payApi.stop()
    }

    @Test
    fun aPopupInAnAnswersEnvelopeOpensTheRoutePageFromTheHome() {
        openHome()
        shadowOf(app).clearNextStartedActivities()
        // the server asks for a popup in the answer of the home's next reload
        backend.showPopup(JSONObject().put("imgUrl", "${backend.url}/popup.png").put("route", "/ui/picturehome"))
        EventBus.getDefault().post(RefreshHomeEvent())
        StartHost.runUntil { shadowOf(app).peekNextStartedActivity() != null }
        val route = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == RouteActivity::class.java.name }!!
        assertEquals("/ui/picturehome", (route.getSerializableExtra("route") as CommonPopWindow).route)
    }

    @Test
    fun theLogSwitchTheServerOffersShowsInTheParentSettings() {
        backend.area<LogArea>().logReportFlag = 1
        openHome()
        assertTrue(StartHost.runUntil { ConfigManager.instance.getLogReportFlag() == 1 })
        val profile = StartHost.open<ProfileActivity>(app, ARouter.getInstance().build("/ui/ProfileActivity")).setup().get()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.logReportFlagFl).visibility)
    }
}
