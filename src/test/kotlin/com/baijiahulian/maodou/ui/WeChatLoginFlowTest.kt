package com.baijiahulian.maodou.ui

import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.BindPhoneActivity
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.wxapi.WXEntryActivity
import com.ixtavan.ei.user.AuthManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog

/** The older WeChat login: the terms page, the WeChat login page, then binding a phone. */
@RunWith(RobolectricTestRunner::class)
class WeChatLoginFlowTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
        // AuthManager.instance is shared between tests, so the app type is set again before each
        // one rather than left from an earlier test.
        AuthManager.instance.appType = 2
    }

    /** What the WeChat SDK hands the app's callback screen for a sign-in that WeChat answered with [code]. */
    private fun answerFromWeChat(code: String) = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        .onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code })

    @Test
    fun aNewWeChatUserBindsAPhoneAndGoesHome() {
        // The terms and login pages are built before WeChat answers, so that their finishing can
        // be awaited later as the sign that the answer was handled.
        val terms = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // WeChat's answer to the login request, through its callback screen: an auth code for its user
        answerFromWeChat(LoginHost.wechat.authorize("wx-open-1", "豆豆妈"))

        // The terms page finishing is the first visible effect of the callback; runUntil must
        // return true, or the sign-in never completed.
        assertTrue(LoginHost.runUntil { terms.isFinishing })
        assertEquals(LoginTransferActivity::class.java.name, LoginHost.lastStarted())
        // The sign-in must have stored a user locally; a null here fails the test at once.
        val user = AuthManager.instance.userInfo!!
        assertEquals("豆豆妈", user.nickName)
        // The backend record keys the account by the open id passed to authorize with a "wx:"
        // prefix, so "wx-open-1" is stored as "wx:wx-open-1".
        assertEquals("wx:wx-open-1", LoginHost.login.users.getValue(user.userId).getString("account"))

        // no carrier here: the transfer page hands over to the manual bind page
        val transfer = StartHost.open<LoginTransferActivity>(app, ARouter.getInstance().build("/ui/LoginTransferActivity")
            .withBoolean("is_first", true)).setup().get()
        assertTrue(LoginHost.runUntil { transfer.isFinishing })
        // The intent the transfer page started is read from its shadow, not the application's, so
        // only that page's hand-off is checked.
        val next = shadowOf(transfer).nextStartedActivity
        assertEquals(BindPhoneActivity::class.java.name, next.component?.className)

        // The bind page is built from that same intent, so any extras the transfer page put on it
        // reach it.
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, next).setup().get()
        bind.findViewById<EditText>(R.id.inputPhoneNumberEditText).setText("13900000031")
        bind.findViewById<View>(R.id.getVerificationCodeCountdown).performClick()
        assertTrue(LoginHost.runUntil { LoginHost.login.lastCode("13900000031") != null })
        bind.findViewById<EditText>(R.id.inputVerificationCodeEditText).setText(LoginHost.login.lastCode("13900000031"))
        bind.findViewById<View>(R.id.bindPhoneNumberFinish).performClick()

        // Binding must close both the bind page and the login page that was left open at the
        // start.
        assertTrue(LoginHost.runUntil { bind.isFinishing && login.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        // The phone must reach both the backend's record for this user and the locally held user
        // info.
        assertEquals("13900000031", LoginHost.login.users.getValue(user.userId).getString("phone"))
        assertEquals("13900000031", AuthManager.instance.userInfo?.phone)
    }

    @Test
    fun aCodeWeChatDidNotIssueSignsNobodyIn() {
        val terms = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        // The account count is taken before the answer, so the test can prove that no account was
        // created.
        val accounts = LoginHost.login.users.size

        answerFromWeChat("not-from-wechat")

        // A code that authorize never issued still ends the callback, and the terms page still
        // closes, but no one is signed in and no screen is started.
        assertTrue(LoginHost.runUntil { terms.isFinishing })
        assertFalse(AuthManager.instance.isLoggedIn())
        assertEquals(accounts, LoginHost.login.users.size)
        assertNull(LoginHost.lastStarted())
    }

    @Test
    fun backOnTheTermsPageAsksAndOnlyTheExitButtonClosesTheApp() {
        val terms = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        // The activity manager is given one app task, so the exit button has a task to finish and
        // remove, and the test can check whether it did.
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        // the back key opens the exit dialog; the button labelled [label] is tapped
        fun backAndTap(label: Int): Dialog {
            // Both the down and the up back-key events are sent, as a real key press would send
            // them.
            terms.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            terms.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Only the cancel and confirm buttons are searched. single fails the test if no
            // button, or more than one, carries the label.
            listOf(R.id.commonDialogCancel, R.id.commonDialogConfirm).map { dialog.findViewById<TextView>(it) }
                .single { it.text.toString() == app.getString(label) }.performClick()
            return dialog
        }

        // "Think again" only closes the dialog: the task stays and the terms page does not finish.
        assertFalse(backAndTap(R.string.common_think_again).isShowing)
        assertFalse(shadowOf(task).isFinishedAndRemoved)
        assertFalse(terms.isFinishing)

        assertFalse(backAndTap(R.string.exit).isShowing)
        // Only the exit button finishes and removes the app's task.
        assertTrue(shadowOf(task).isFinishedAndRemoved)
    }
}
