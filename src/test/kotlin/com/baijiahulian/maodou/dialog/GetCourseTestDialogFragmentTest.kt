/*
 * Opens GetCourseTestDialogFragment through its ARouter route with a type-6 CommonRouteDialogBean
 * and from-type 12, and checks that closing reports dialog id -1 without opening a page, while the
 * button opens PayWebViewActivity with the bean's buyUrl and the from type and reports id 1.
 * ARouter.init and AppConfig.init must run before open(), and one listener collects the ids of
 * both dialogs in order.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GetCourseTestDialogFragmentTest {
    /**
     * Dialog ids in the order the listener received them, across both dialogs of the test.
     */
    private val actions = mutableListOf<Int>()

    /** Held here: the dialog keeps only a weak reference to it, as it does to the home's. */
    private val listener = object : DialogFragmentDismissListener {
        override fun onDismiss(dialogId: Int, dialog: DialogInterface) { actions += dialogId }
    }

    /**
     * Builds the dialog by route so it gets the same extras the home passes, attaches the
     * listener, shows it and idles so its view exists.
     */
    private fun open(host: AppCompatActivity, bean: CommonRouteDialogBean): BaseDialogFragment<*> {
        // as the home builds its popup type 6 (with the add-teacher source of its home info)
        val dialog = ARouter.getInstance().build("/dialog/GetCourseTestDialogFragment")
            .withSerializable("can_buy_bean", bean)
            .withInt("arg_param_from_type", 12)
            .navigation(host) as BaseDialogFragment<*>
        dialog.setOnDismissListener(listener)
        dialog.show(host.supportFragmentManager, "GetCourseTestDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun theButtonOpensTheBeansPageWithTheAddTeacherSourceAndEndsTheChainButClosingGoesOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppConfig.init(app, "test", 0)
        ARouter.init(app)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val bean = CommonRouteDialogBean().apply { type = 6; btnText = "领取体验课"; buyUrl = "http://127.0.0.1/get?course=1" }

        val first = open(host, bean)
        assertEquals("领取体验课", first.requireView().findViewById<TextView>(R.id.coursePopupBtn).text.toString())
        first.requireView().findViewById<View>(R.id.coursePopupClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(-1), actions)
        // peek leaves the queue as it is, so the button's page is the next one taken below.
        assertNull(shadowOf(app).peekNextStartedActivity())

        val second = open(host, bean)
        second.requireView().findViewById<View>(R.id.coursePopupBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, page.component?.className)
        assertEquals(bean.buyUrl, page.getStringExtra("url"))
        assertEquals(12, page.getIntExtra("arg_param_from_type", -1))
        // The close of the first dialog stays first; the button appends 1.
        assertEquals(listOf(-1, 1), actions)
    }
}
