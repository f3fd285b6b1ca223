/*
 * Checks the parent check dialog, where the digits a question asks for must be tapped in order.
 * openGate shows the dialog on a plain FragmentActivity, with a sourceCome argument and a listener
 * that counts passes. The helpers asked and tap go through ParentGatePad. tap idles the looper
 * after each click, so the dialog handles one digit before the next. The tests cover three cases:
 * a right answer, a right answer reported to the stub backend when the dialog is opened by route,
 * and a wrong digit followed by a fresh question.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import androidx.test.core.app.ApplicationProvider
import stubs.server.LoginArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VerificationPoemDialogFragmentTest {

    /**
     * AppConfig is initialised before the dialog is shown. The listener's verify is the only place
     * a pass becomes visible to these tests.
     */
    private fun openGate(onVerified: () -> Unit): VerificationPoemDialogFragment {
        AppConfig.init(ApplicationProvider.getApplicationContext(), "test", 0)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val gate = VerificationPoemDialogFragment()
        // sourceCome 2 here. The route-opened test below uses 1, and only that test waits for a
        // server report.
        gate.arguments = Bundle().apply { putInt("sourceCome", 2) }
        gate.verificationRightListener = object : VerificationRightListener {
            override fun verify() = onVerified()
        }
        gate.show(activity.supportFragmentManager, "gate")
        // Runs the show transaction, so requireView works in the helpers.
        shadowOf(Looper.getMainLooper()).idle()
        return gate
    }

    /** The digits the question asks for, in order, read from the numerals it shows. */
    private fun asked(gate: VerificationPoemDialogFragment): List<Int> = ParentGatePad.asked(gate.requireView())

    private fun tap(gate: VerificationPoemDialogFragment, digit: Int) {
        ParentGatePad.button(gate.requireView(), digit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRightDigitsInOrderPassTheGate() {
        var verified = 0
        val gate = openGate { verified++ }
        val digits = asked(gate)
        // The three digits are distinct, so tapping them in order never taps the same button twice
        // in a row.
        assertEquals(3, digits.toSet().size)
        digits.forEach { tap(gate, it) }
        // verify ran exactly once, and the dialog then dismissed itself.
        assertEquals(1, verified)
        assertFalse(gate.isAdded)
    }

    @Test
    @Config(application = MainApplication::class)
    fun theDownloadGatesSuccessIsReportedToTheServer() {
        // This test runs under MainApplication and prepares StartHost, whose backend's LoginArea
        // collects parent check reports.
        StartHost.prepare(ApplicationProvider.getApplicationContext())
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // as the RN page's parentVerify opens it before the companion app's download
        val gate = ARouter.getInstance().build("/dialog/VerificationPoemDialogFragment")
            .withInt("sourceCome", 1).withInt("style", 0).navigation() as VerificationPoemDialogFragment
        gate.show(activity.supportFragmentManager, "extendVerificationDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        asked(gate).forEach { tap(gate, it) }
        // Waits for a report pairing uid "7" with 4. runUntil gives false if the report never
        // comes.
        assertTrue(StartHost.runUntil { StartHost.backend.area<LoginArea>().parentVerifyReports.contains("7" to 4) })
    }

    @Test
    fun aWrongDigitKeepsTheGateShutAndAsksAgain() {
        var verified = 0
        val gate = openGate { verified++ }
        val digits = asked(gate)
        // a digit the question does not start with
        tap(gate, (1..9).first { it != digits[0] })
        // the shake ends, then a new question with the taps cleared
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(0, verified)
        assertTrue(gate.isAdded)
        // a hand's pause: the same button tapped again within 500 ms (wall clock) is ignored
        Thread.sleep(600)
        // Reads the new question's digits, not the old list.
        asked(gate).forEach { tap(gate, it) }
        assertEquals(1, verified)
    }
}
