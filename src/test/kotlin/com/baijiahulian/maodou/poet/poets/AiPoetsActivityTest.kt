package com.baijiahulian.maodou.poet.poets

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.home.HomeInfoManager
import com.baijiahulian.maodou.poet.choice.AiPoetCourseSelectActivity
import com.baijiahulian.maodou.poet.res.AIPoetAnimUtils
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.PoetArea
import java.io.File

/** Choosing a poet: an open poet's animations are downloaded before its themes open; a poet not open yet, or any but the first for a user who is no member, stays shut. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiPoetsActivityTest {
    private val backend = BackendServer().start()

    @After
    fun tearDown() {
        backend.area<PoetArea>().stopFiles()
        backend.stop()
    }

    private fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    /** A tap on the same view within 500 ms is taken as a double tap and dropped: wait between taps. */
    private fun tap(view: View) {
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        view.performClick()
    }

    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt)?.text?.toString()

    @Test
    fun anOpenPoetIsDownloadedAndOpensItsThemesAndTheOthersStayShut() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        ARouter.init(app)
        BackendEnv.instance.apiUrl = backend.url
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")

        // the home opens it by the route its entry gives (RouteDistributor.navigateRoute: the route alone)
        val activity = StartHost.open<AiPoetsActivity>(app, ARouter.getInstance().build("/poet/AIPoetActivity")).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val jump = activity.findViewById<View>(R.id.jump)
        assertTrue(runUntil { (pager.adapter?.itemCount ?: 0) > 0 })
        val first = pager.currentItem
        assertEquals(0, first % 3)

        // 王维 is not open yet (status 2): the lock shows and the jump says to wait
        pager.setCurrentItem(first + 2, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lock).visibility)
        tap(jump)
        assertEquals("敬请期待", toast())

        // 杜甫 is open, but only the first poet opens for a user who is no member
        pager.setCurrentItem(first + 1, false)
        shadowOf(Looper.getMainLooper()).idle()
        tap(jump)
        assertTrue(runUntil { toast() == "开通会员权益，解锁更多诗人" })
        assertFalse(AIPoetAnimUtils.isDownloaded("杜甫2", "${backend.area<PoetArea>().filesUrl}/poet/cover/2.png"))

        // 李白, the first: his animations are downloaded and unpacked, then his themes open
        pager.setCurrentItem(first, false)
        shadowOf(Looper.getMainLooper()).idle()
        tap(jump)
        assertTrue(runUntil { shadowOf(activity).peekNextStartedActivity()?.component?.className == AiPoetCourseSelectActivity::class.java.name })
        val libai = AIPoetAnimUtils.getAnimRes("李白1")!!
        assertTrue(File(libai.resources.getValue("[[breath]]").jsonPath).readText().contains("李白"))
        assertTrue(jump.isEnabled)

        // a member opens 杜甫 too
        HomeInfoManager.setHomeInfo(HomeInfo().apply { isVip = true })
        pager.setCurrentItem(first + 1, false)
        shadowOf(Looper.getMainLooper()).idle()
        tap(jump)
        assertTrue(runUntil { AIPoetAnimUtils.getAnimRes("杜甫2") != null })
    }
}
