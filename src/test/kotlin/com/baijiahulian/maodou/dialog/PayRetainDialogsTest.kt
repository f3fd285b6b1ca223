/*
 * Shows the two pay-retain popups, PayStayDetailDialogFragment and PayCancelDialogFragment, over a
 * fresh host and records through their OnSelectListener whether the user chose buy or cancel. The
 * isXiwo argument picks the popup's variant: with true the cancel popup shows the Xiwo background
 * drawable.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.ixtavan.ei.common.config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayRetainDialogsTest {
    private lateinit var host: AppCompatActivity
    /**
     * Answers in click order, shared by a test's listener; each test gets a new list.
     */
    private val answers = mutableListOf<String>()

    @Before
    fun setUp() {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Clicks the view, sleeps 510 ms, then idles the main looper so what the click queued has run
     * before the answers are read.
     */
    private fun tap(dialog: DialogFragment, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
        Thread.sleep(510)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theStayPopupPlaysItsVoiceAndTellsWhetherTheUserBuysOrLeaves() {
        val dialog = PayStayDetailDialogFragment().apply { arguments = Bundle().apply { putBoolean("isXiwo", false) } }
        dialog.setBtnOnClickListener(object : PayStayDetailDialogFragment.OnSelectListener {
            override fun cancel(dialog: DialogFragment) { answers += "cancel" }
            override fun buyAtNow(dialog: DialogFragment) { answers += "buy" }
        })
        dialog.show(host.supportFragmentManager, "PayStayDetailDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        // no popup config from the backend: the bundled voice plays
        assertNotNull(MediaUtil.getMediaPlayer())

        tap(dialog, R.id.bgImageView)
        tap(dialog, R.id.payCloseImageViewLayout)
        // The background picture acts as the buy button and the close layout as cancel.
        assertEquals(listOf("buy", "cancel"), answers)
    }

    @Test
    fun theCancelPopupOfTheXiwoCourseShowsItsOwnPicture() {
        val dialog = PayCancelDialogFragment().apply { arguments = Bundle().apply { putBoolean("isXiwo", true) } }
        dialog.setBtnOnClickListener(object : PayCancelDialogFragment.OnSelectListener {
            override fun buyAtNow(dialog: DialogFragment) { answers += "buy" }
            override fun cancel(dialog: DialogFragment) { answers += "cancel" }
        })
        dialog.show(host.supportFragmentManager, "payCancelDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        val picture = dialog.requireView().findViewById<ImageView>(R.id.bgImageView)
        // createdFromResId checks which resource the drawable was built from, not its pixels.
        assertEquals(R.drawable.pay_beg_bg_maodou_love_poem_xiwo, shadowOf(picture.drawable).createdFromResId)

        tap(dialog, R.id.payCloseImageViewLayout)
        assertEquals(listOf("cancel"), answers)
    }
}
