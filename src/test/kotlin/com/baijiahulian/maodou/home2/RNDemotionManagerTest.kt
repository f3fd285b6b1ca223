package com.baijiahulian.maodou.home2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.RNBaseActivity
import com.baijiahulian.maodou.ui.VerticalScreenWebViewActivity
import com.ixtavan.ei.config.ContainerBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * What a passed parent gate opens for "parental": the native parent settings unless the server's
 * intercept map sends the entry to a web page or the React Native page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNDemotionManagerTest {

    @Before
    fun setUp() {
        ARouter.init(ApplicationProvider.getApplicationContext<Application>())
    }

    @Test
    fun theParentEntryGoesWhereTheInterceptMapSends() {
        val manager = RNDemotionManager.getInstance()
        manager.handle(mutableMapOf(), "parental")
        manager.handle(mutableMapOf("parental" to ContainerBean(3, "")), "parental")
        manager.handle(mutableMapOf("parental" to ContainerBean(5, "http://127.0.0.1/parent")), "parental")
        // types 1 and 2 switch the entry off
        manager.handle(mutableMapOf("parental" to ContainerBean(1, "")), "parental")

        // the screens started, oldest first
        val app = ApplicationProvider.getApplicationContext<Application>()
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
        assertEquals(
            listOf(ProfileActivity::class.java.name, RNBaseActivity::class.java.name, VerticalScreenWebViewActivity::class.java.name),
            opened.map { it.component?.className }
        )
        assertEquals("http://127.0.0.1/parent", opened[2].getStringExtra("url"))
    }
}
