package com.baijiahulian.maodou.home

import android.app.Application
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.MaodouLovePoemCourseActivity
import com.baijiahulian.maodou.rnlib.module.ParentCenterDelegate
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.SearchActivity
import com.facebook.react.bridge.Callback
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.HomeArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomePoemActivityTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun tearDown() = ConfigManager.instance.setVipState(0) // kept for the next test of the JVM

    /** The poem home as the splash and the sign-in screens open it, once its map has loaded. */
    private fun openHome(uid: String): HomePoemActivity {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = StartHost.backend.url // one per JVM: the app's repos keep their first client
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = uid, userId = uid)
        ARouter.init(app)
        val activity = StartHost.open<HomePoemActivity>(app, ARouter.getInstance().build("/home/HomePoemActivity")).setup().get()
        val map = activity.findViewById<RecyclerView>(R.id.homePoemRecyclerView)
        StartHost.runUntil { (map.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun thePoemMapListsTheBackendsCoursesAndAnOpenOneStartsThePoemCourseALockedOneTheBuyPage() {
        val opened = { shadowOf(app).nextStartedActivity?.component?.className }
        val activity = openHome("7")
        val map = activity.findViewById<RecyclerView>(R.id.homePoemRecyclerView)
        map.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 4000, 800)
        // three courses of the first week, the week's divider, two of the second
        assertEquals(6, map.adapter!!.itemCount)
        val row = { position: Int -> map.findViewHolderForAdapterPosition(position)!!.itemView }
        assertEquals("静夜思", row(0).findViewById<android.widget.TextView>(R.id.course_name).text.toString())

        row(0).findViewById<View>(R.id.weekItemView).performClick()
        assertEquals(MaodouLovePoemCourseActivity::class.java.name, opened())
        // a tap on the same kind of view within half a second counts as a double tap
        Thread.sleep(600)
        // the second week is not paid for: its course goes to the buy page the server offers
        row(4).findViewById<View>(R.id.weekItemView).performClick()
        assertEquals(PayWebViewActivity::class.java.name, opened())
        activity.findViewById<View>(R.id.homePoemSearch).performClick()
        assertEquals(SearchActivity::class.java.name, opened())
    }

    @Test
    fun aPaidUsersVipStateFromTheHomeInfoReachesTheScreensThatReadIt() {
        StartHost.backend.area<HomeArea>().markPaid("8")
        openHome("8")
        // the home info's vipState is where the poem map, the search and the parent course look
        assertTrue(StartHost.runUntil { ConfigManager.instance.getVipState() == 1 })
        var page = ""
        ParentCenterDelegate().getUserInfo(Callback { page = it[0] as String })
        assertEquals(1, JSONObject(page).getInt("vipState"))
    }
}
