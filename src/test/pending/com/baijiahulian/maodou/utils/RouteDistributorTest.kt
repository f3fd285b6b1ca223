package com.baijiahulian.maodou.utils

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The server's jump data ("to": 1 app route, 3 in-app web page) goes where it says; the routes'
 * screens are not registered here, so ARouter keeps the paths it was asked for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouteDistributorTest {
    private lateinit var act: AppCompatActivity

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppConfig.init(app, "test", 0)
        ARouter.init(app)
        ARouter.getLostPaths().clear()
        act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    @Test
    fun eachKindOfJumpOpensItsPage() {
        val router = RouteDistributor.instance
        router.distribute("""{"to":1,"route":"/radio/ui/RadioActivity"}""", act)
        router.distribute("""{"to":3,"url":"http://127.0.0.1/productDetails?giftId=1"}""", act)
        // the RN entry of an app that is not installed opens the RN page with that entry
        router.distribute("""{"to":1,"route":"/rn/base/RNBaseActivity_download"}""", act)
        // a route that is no path, and "to" 0, open nothing
        router.distribute("""{"to":1,"route":"radio"}""", act)
        router.distribute("""{"to":0,"route":"/radio/ui/RadioActivity"}""", act)

        assertEquals(
            listOf("/radio/ui/RadioActivity", "/ui/PayWebViewActivity", "/rn/base/RNBaseActivity"),
            ARouter.getLostPaths().toList()
        )
    }
}
