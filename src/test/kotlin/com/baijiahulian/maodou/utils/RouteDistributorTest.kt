package com.baijiahulian.maodou.utils

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.radio.ui.RadioActivity
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.RNBaseActivity
import com.ixtavan.ei.common.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The server's jump data ("to": 1 app route, 3 in-app web page) goes where it says: the screens
 * the routes start.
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

        val app = ApplicationProvider.getApplicationContext<Application>()
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        assertEquals(
            listOf(RadioActivity::class.java.name, PayWebViewActivity::class.java.name, RNBaseActivity::class.java.name),
            opened.map { it.component?.className }
        )
        assertEquals("http://127.0.0.1/productDetails?giftId=1", opened[1].getStringExtra("url"))
        assertEquals("download", opened[2].getStringExtra("entryName"))
    }
}
