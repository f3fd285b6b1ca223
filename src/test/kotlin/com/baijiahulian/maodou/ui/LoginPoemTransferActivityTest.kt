/*
 * Tests the login page as the splash opens it, with the one-click login SDK's answer set before
 * each open and reset to CODE_FAILURE after each test. The one-click tests hand the page's
 * listener a token that the login backend issued for a phone, then check where the page goes next
 * and who is signed in. The other tests cover visitor entry and a start with no carrier answer.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.level.model.repo.UserLevelRepoImpl
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.login.PoemBindPhoneActivity
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class LoginPoemTransferActivityTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
    }

    /** The login page as the splash opens it. */
    private fun openPage() =
        StartHost.open<LoginPoemTransferActivity>(app, ARouter.getInstance().build("/ui/LoginPoemTransferActivity")).setup().get()

    @After
    fun tearDown() {
        // The SDK manager is a singleton, so this reset keeps a test's answer from leaking into
        // the next. withoutACarrierThePhonePageTakesOver relies on the reset, because it sets no
        // answer itself.
        OneKeyLoginManager.getInstance().setOpenLoginAuthAnswer(OneKeyLoginManager.CODE_FAILURE)
    }

    /** Opens the login page with a carrier that vouches for [phone]; the SDK hands the page its token. */
    private fun oneClickLogin(phone: String): LoginPoemTransferActivity {
        // The answer must be set before the page opens, since the page asks the SDK while it
        // starts.
        OneKeyLoginManager.getInstance().setOpenLoginAuthAnswer(1000)
        val page = openPage()
        // The condition never holds, so this only runs the loop for the given time and lets the
        // page's start-up work settle.
        LoginHost.runUntil(200) { false }
        val token = LoginHost.login.issueOneKeyToken(phone)
        // The listener is called directly with the same code, 1000, and the token as JSON, in the
        // way the SDK would hand it over.
        LoginPoemTransferActivity.Companion.MyOneKeyLoginListener(WeakReference(page))
            .getOneKeyLoginStatus(1000, "{\"token\":\"$token\"}")
        return page
    }

    @Test
    fun aNewUserLogsInWithOneClickAndTheNamePageFollows() {
        val page = oneClickLogin("13700000001")

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(EditNameActivity::class.java.name, LoginHost.lastStarted())
        assertEquals("13700000001", AuthManager.instance.userInfo?.phone)
        // A phone unknown to the backend gets a new account marked as a first login, which sends
        // it to the name page.
        assertEquals(1, AuthManager.instance.userInfo?.firstLogin)
    }

    @Test
    fun aKnownUserWithAProfileGoesHome() {
        // an account that has a child's profile already
        LoginRepo.instance.sendLoginMsgCode("13700000002")!!.blockingFirst()
        val known = LoginRepo.instance.loginBySms(LoginHost.login.lastCode("13700000002")!!, "13700000002")!!
            .blockingFirst().data.userInfo
        UserLevelRepoImpl.instance.editUserInfo(known.userId, "豆豆", 1, 0, 2019, 3, null, 0, 6).blockingFirst()

        val page = oneClickLogin("13700000002")

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        assertEquals(known.userId, AuthManager.instance.userInfo?.userId)
        assertEquals("豆豆", AuthManager.instance.userInfo?.nickName)
    }

    @Test
    fun aVisitorGetsAnAccountOfItsOwnAndTheNamePageFollows() {
        // Visitors must be allowed before the page opens, or it shows no visitor entry.
        AppConfigManager.openVisitor = true
        OneKeyLoginManager.getInstance().setOpenLoginAuthAnswer(1000)
        val page = openPage()
        LoginHost.runUntil(200) { false }
        // the login page's visitor entry (shown when visitors may come in) calls the screen's listener
        LoginPoemTransferActivity.Companion.BindClickListener(WeakReference(page)).onClickVisitor()

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(EditNameActivity::class.java.name, LoginHost.lastStarted())
        val visitor = AuthManager.instance.userInfo!!
        assertEquals(1, visitor.userType)
        // The backend record is marked as a visitor too, not only the local user.
        assertEquals(1, LoginHost.login.users.getValue(visitor.userId).getInt("userType"))
        // The visitor is also kept in ConfigManager.
        assertEquals(visitor.userId, ConfigManager.instance.getVisitor().userId)
    }

    @Test
    fun withoutACarrierThePhonePageTakesOver() {
        // No answer is set here, so the SDK gives the CODE_FAILURE that tearDown leaves behind,
        // and the page hands over to the phone page.
        val page = openPage()

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(PoemBindPhoneActivity::class.java.name, LoginHost.lastStarted())
    }
}
