/*
 * Binds a phone number to a channel account from the bind page. A visitor account created on the
 * backend is given a channel account name and signed in. A wrong SMS code is tried first and must
 * leave the stored phone empty and the page open. The right code must then store the phone next to
 * the untouched account name, update the signed-in user and go on to the name page.
 */
package com.baijiahulian.maodou.login

import android.app.Application
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.ui.EditNameActivity
import com.baijiahulian.maodou.ui.lianyun.LianYunBindPhoneActivity
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LianYunBindPhoneTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
    }

    @Test
    fun aChannelUserBindsAPhoneWithTheSmsCodeAndAWrongCodeIsRefused() {
        // a user of the Xiaomi channel, signed in with the channel's account
        val user = LoginRepo.instance.createVisitorAccount()!!.blockingFirst().userInfo
        // The account name gives this user a channel identity; the test later checks the backend
        // keeps it after the bind.
        AuthManager.instance.userInfo = user.apply { account = "mi-8848" }

        // as the splash opens it for the channel's user
        val activity = StartHost.open<LianYunBindPhoneActivity>(app, ARouter.getInstance().build("/lianyun/XiaomiBindPhoneActivity")).setup().get()
        activity.findViewById<EditText>(R.id.inputPhoneNumberEditText).setText("13900000002")
        activity.findViewById<View>(R.id.getVerificationCodeCountdown).performClick()
        assertTrue(LoginHost.runUntil { LoginHost.login.lastCode("13900000002") != null })
        // The countdown disables the button while it runs, which shows that the page took the send
        // as successful.
        assertTrue(LoginHost.runUntil { !activity.findViewById<View>(R.id.getVerificationCodeCountdown).isEnabled })
        val code = LoginHost.login.lastCode("13900000002")!!

        // Picks a code that differs from the real one in every case: "111111" only when the real
        // code is "000000".
        activity.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(if (code == "000000") "111111" else "000000")
        activity.findViewById<View>(R.id.bindPhoneNumberFinish).performClick()
        assertTrue(LoginHost.runUntil { "验证码错误" in StartHost.shownToasts(app) })
        // A refused code leaves the phone field on the backend as the empty string.
        assertEquals("", LoginHost.login.users.getValue(user.userId).getString("phone"))
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(code)
        Thread.sleep(600) // the button takes one tap per half second
        activity.findViewById<View>(R.id.bindPhoneNumberFinish).performClick()
        assertTrue(LoginHost.runUntil { activity.isFinishing })
        val kept = LoginHost.login.users.getValue(user.userId)
        assertEquals("13900000002", kept.getString("phone"))
        // Binding the phone must not overwrite the channel account name.
        assertEquals("mi-8848", kept.getString("account"))
        // The signed-in user in memory is updated as well as the backend's record.
        assertEquals("13900000002", AuthManager.instance.userInfo?.phone)
        assertEquals(EditNameActivity::class.java.name, LoginHost.lastStarted())
    }
}
