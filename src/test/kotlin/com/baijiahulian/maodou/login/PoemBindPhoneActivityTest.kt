/*
 * Tests the phone page that the login page opens, covering SMS sign-in, a refused code, the
 * visitor skip and a visitor binding a phone. Pages are opened through the router with the from
 * and source extras, and enterCode goes through the terms box, the code request and the bind
 * button in that order. Results are read from AuthManager, ConfigManager's stored visitor and the
 * backend's user map. setUp calls LoginHost.prepare, so every test starts signed out with visitors
 * turned off.
 */
package com.baijiahulian.maodou.login

import android.app.Application
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.ui.EditNameActivity
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoemBindPhoneActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
    }

    /** The phone page as the login page's manual bind opens it, with the from and source the splash gave that page. */
    private fun open() = StartHost.open<PoemBindPhoneActivity>(app, ARouter.getInstance().build("/login/PoemBindPhoneActivity")
        .withString("from", "splash").withString("source", "启动app")).setup().get()

    /** Agrees to the terms, asks for a code for [phone] and types the code [codeOf] gives. */
    private fun enterCode(page: PoemBindPhoneActivity, phone: String, codeOf: (String) -> String) {
        // The terms box is ticked before anything else, since the page acts on the buttons only
        // once the terms are agreed.
        page.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        page.findViewById<EditText>(R.id.inputPhoneNumberEditText).setText(phone)
        page.findViewById<View>(R.id.getVerificationCodeCountdown).performClick()
        assertTrue(LoginHost.runUntil { LoginHost.login.lastCode(phone) != null })
        // codeOf gets the real code and returns the one to type, which lets a caller send a wrong
        // code.
        page.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(codeOf(LoginHost.login.lastCode(phone)!!))
        page.findViewById<View>(R.id.bindPhoneNumberFinish).performClick()
    }

    @Test
    fun theSmsCodeLogsANewUserInAndTheNamePageFollows() {
        val page = open()
        enterCode(page, "13600000001") { it }

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(EditNameActivity::class.java.name, LoginHost.lastStarted())
        val user = AuthManager.instance.userInfo!!
        assertEquals("13600000001", user.phone)
        // The token held in AuthManager must be the one the backend issued for this user.
        assertEquals(LoginHost.login.users.getValue(user.userId).getString("token"), AuthManager.instance.token)
        // The phone report is sent after the page finishes, so it is waited for separately.
        assertTrue(LoginHost.runUntil { LoginHost.login.phoneReports.any { it.first == user.uid } })
    }

    @Test
    fun aWrongCodeIsRefused() {
        val page = open()
        enterCode(page, "13600000002") { if (it == "000000") "111111" else "000000" }

        // A refused code shows a toast and does not sign anyone in or create a user for this
        // phone.
        assertTrue(LoginHost.runUntil { "验证码错误" in StartHost.shownToasts(page.application) })
        assertFalse(AuthManager.instance.isLoggedIn())
        assertFalse(page.isFinishing)
        assertTrue(LoginHost.login.userByPhone("13600000002") == null)
    }

    @Test
    fun aVisitorIsCreatedOnceAndKeptForTheNextSkip() {
        // prepare turns visitors off; switching them on is what makes the skip button visible.
        AppConfigManager.openVisitor = true
        val page = open()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.bindSkipButton).visibility)
        page.findViewById<View>(R.id.bindSkipButton).performClick()

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(EditNameActivity::class.java.name, LoginHost.lastStarted())
        val visitor = AuthManager.instance.userInfo!!
        // userType 1 marks a visitor; the bind test below expects 2 once a phone is bound.
        assertEquals(1, visitor.userType)
        assertEquals(visitor.userId, ConfigManager.instance.getVisitor().userId)
        val accounts = LoginHost.login.users.size

        // Signs out but keeps ConfigManager's stored visitor, which the second skip must reuse.
        AuthManager.instance.logoutOnly()
        Thread.sleep(600) // the button takes one tap per half second
        val again = open()
        again.findViewById<View>(R.id.bindSkipButton).performClick()
        assertTrue(LoginHost.runUntil { again.isFinishing })
        assertEquals(visitor.userId, AuthManager.instance.userInfo?.userId)
        // An unchanged number of users shows that the second skip created no new account.
        assertEquals(accounts, LoginHost.login.users.size)
    }

    @Test
    fun aVisitorBindsAPhoneAndBecomesAnAccount() {
        val visitor = LoginRepo.instance.createVisitorAccount()!!.blockingFirst().userInfo
        AuthManager.instance.userInfo = visitor
        // Stores the visitor as ConfigManager would after a skip, so the page treats the bind as a
        // visitor upgrade.
        ConfigManager.instance.setVisitor(visitor)

        val page = open()
        enterCode(page, "13600000003") { it }

        assertTrue(LoginHost.runUntil { page.isFinishing })
        val kept = LoginHost.login.users.getValue(visitor.userId)
        assertEquals("13600000003", kept.getString("phone"))
        assertEquals(2, kept.getInt("userType"))
        assertEquals(2, AuthManager.instance.userInfo?.userType)
        // After the bind the stored visitor is cleared, which shows up as an empty userId.
        assertEquals("", ConfigManager.instance.getVisitor().userId)
    }
}
