/*
 * Shows the parent-settings dialogs over a fresh AppCompatActivity and checks what they read from
 * and write to ConfigManager or report to their listeners. Record times are kept as four
 * underscore-separated values: 8_3_12_5 checks the single-eight and double-twelve buttons, and
 * picking word-six and recite-twelve turns it into 8_6_12_12, while a two-part value is left
 * unchanged by a pick.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The dialogs of the parent settings: record times, deleting the account, and the think-tank
 * picture the home shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentSettingsDialogsTest {

    /**
     * Inits AppConfig, builds a host activity, shows the dialog under the tag dialog and idles so
     * its view exists; each call makes its own host.
     */
    private fun <T : DialogFragment> open(dialog: T): T {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        dialog.show(host.supportFragmentManager, "dialog")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun theParentsChoiceOfRecordTimesIsShownAndKept() {
        ConfigManager.instance.setRecordDuringTime("8_3_12_5")
        val view = open(SetRecordTimeDialog()).requireView()
        assertTrue(view.findViewById<RadioButton>(R.id.timeSingleEight).isChecked)
        assertTrue(view.findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked)

        view.findViewById<RadioButton>(R.id.timeWordSix).performClick()
        view.findViewById<RadioButton>(R.id.timeReciteTwelve).performClick()

        // The word pick replaced the second value and the recite pick the fourth; the first and
        // third stay.
        assertEquals("8_6_12_12", ConfigManager.instance.getRecordDuringTime())
    }

    @Test
    fun aStoredValueOfAnotherShapeIsLeftAsItIs() {
        ConfigManager.instance.setRecordDuringTime("8_3")
        val view = open(SetRecordTimeDialog()).requireView()
        view.findViewById<RadioButton>(R.id.timeWordSix).performClick()
        assertEquals("8_3", ConfigManager.instance.getRecordDuringTime())
    }

    @Test
    fun deletingTheAccountAsksFirstAndTellsTheAnswer() {
        val answers = mutableListOf<Boolean>()
        val dialog = DeleteAccountDialog()
        dialog.setOnClickListener(object : DeleteAccountDialog.DeleteAccountClickListener {
            override fun onClick(ok: Boolean) { answers += ok }
        })
        val view = open(dialog).requireView()
        view.findViewById<View>(R.id.cancel).performClick()
        view.findViewById<View>(R.id.confirm).performClick()
        // Cancel reports false and confirm true, in the order tapped.
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun theThinkTankPictureClosesWithItsButton() {
        val dialog = ThinkTankDialogFragment().apply { arguments = Bundle() }
        open(dialog).requireView().findViewById<View>(R.id.closeImgBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The close button removes the fragment once the looper has run the transaction.
        assertFalse(dialog.isAdded)
    }
}
