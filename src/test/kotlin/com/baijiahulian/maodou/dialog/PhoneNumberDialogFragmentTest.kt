/*
 * Signs a user in by SMS on LoginHost's stub login service, then uses PhoneNumberDialogFragment to
 * bind a second number and checks the listener, AuthManager and the server's user record.
 * LoginHost.prepare must run first, and the signed-in user is set before the dialog opens, so the
 * bind lands on that user's record.
 */
package com.baijiahulian.maodou.dialog

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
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
class PhoneNumberDialogFragmentTest {

    /** Opened as the profile opens /dialog/PhoneNumberDialogFragment (made directly: the group table is not in the build yet). */
    @Test
    fun bindsTheTypedPhoneWithTheSmsCodeAndTellsTheProfile() {
        LoginHost.prepare()
        LoginRepo.instance.sendLoginMsgCode("13700000001")!!.blockingFirst()
        // The code is read back from the stub's last-sent record for the number; !! fails the test
        // if none was sent.
        val login = LoginRepo.instance.loginBySms(LoginHost.login.lastCode("13700000001")!!, "13700000001")!!
            .blockingFirst().data
        AuthManager.instance.userInfo = login.userInfo

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = PhoneNumberDialogFragment()
        var told = false
        dialog.setListener(object : PhoneNumberDialogFragment.OnPhoneNumberListener {
            override fun onSuccess() { told = true }
        })
        dialog.show(host.supportFragmentManager, "PhoneNumberDialogFragment")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        view.findViewById<EditText>(R.id.phoneNumberEdit).setText("13700000002")
        view.findViewById<TextView>(R.id.phoneSendCodeBtn).performClick()
        // runUntil is asserted true, so the test fails if the send never reaches the stub.
        assertTrue(LoginHost.runUntil { LoginHost.login.lastCode("13700000002") != null })
        view.findViewById<EditText>(R.id.phoneCodeEdit).setText(LoginHost.login.lastCode("13700000002"))
        view.findViewById<TextView>(R.id.phoneBindBtn).performClick()

        assertTrue(LoginHost.runUntil { told })
        assertEquals("13700000002", AuthManager.instance.phoneNumber)
        assertEquals("13700000002", LoginHost.login.users.getValue(login.userInfo.userId).getString("phone"))
        // After success the dialog is either gone or no longer showing.
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
    }
}
