package com.baijiahulian.maodou.data.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.HomeArea

/**
 * The app config the pay page fetches after a payment: its popups replace the kept ones and the
 * pay-success popup becomes the route dialog's bean.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeCourseRepoTest {
    private val backend = BackendServer().start()
    private val home: HomeArea get() = backend.area()

    @Before
    fun setUp() {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        if (AppConfig.interceptors.none { it is ApiInterceptor }) AppConfig.addInterceptor(ApiInterceptor())
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun theConfigsPaySuccessPopupLeadsWhereTheServerSays() {
        home.popWindows["paySuccessNew"]!!.put("route", "/radio/ui/RadioActivity").put("buttonText", "听电台")
        val config = HomeCourseRepo.instance.getConfig("u1").blockingFirst()
        ConfigManager.instance.updatePopWindows(config.popWindows)

        val bean = CommonRouteDialogBean.CONVERTER.convert(ConfigManager.instance.getPopWindowMap()["paySuccessNew"]!!)
        assertEquals("/radio/ui/RadioActivity", bean.route)
        assertEquals("听电台", bean.buttonText)
        assertEquals("3", bean.entranceMode)
    }
}
