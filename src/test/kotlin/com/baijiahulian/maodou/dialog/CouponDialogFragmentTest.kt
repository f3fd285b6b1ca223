/*
 * Shows CouponDialogFragment with the amount argument a report would pass, and checks that its
 * text shows the amount and that the take button dismisses it through the
 * DialogFragmentDismissListener set on it.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CouponDialogFragmentTest {
    /**
     * Set only by the listener; stays false unless the dialog's dismissal reaches it.
     */
    private var dismissed = false

    /** Held here: the dialog keeps only a weak reference to it, as it does to the report's. */
    private val listener = object : DialogFragmentDismissListener {
        override fun onDismiss(dialogId: Int, dialog: DialogInterface) { dismissed = true }
    }

    /** Made as the route /dialog/CouponDialogFragment makes it (the group table is not in the build yet). */
    @Test
    fun showsTheAmountTheReportPassesAndTakingItRunsTheReportsDismissListener() {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The amount travels as the string argument arg_param_money; "30" is expected back as
        // "30元".
        val dialog = CouponDialogFragment().apply { arguments = Bundle().apply { putString("arg_param_money", "30") } }
        dialog.setOnDismissListener(listener)
        dialog.show(host.supportFragmentManager, "CouponDialogFragment")
        // Idling runs the pending fragment transaction, so the view exists before requireView.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("30元", dialog.requireView().findViewById<TextView>(R.id.noticeContent).text.toString())
        dialog.requireView().findViewById<TextView>(R.id.noticeButton).performClick()
        // A second idle runs what the click queued on the main looper before the flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dismissed)
    }
}
