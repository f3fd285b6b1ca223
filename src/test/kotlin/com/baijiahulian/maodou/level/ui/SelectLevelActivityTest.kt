/*
 * Drives the profile screen shown after an SMS sign-in. Each test signs in a new phone number
 * against the shared backend, opens the screen through the router, and then checks what the
 * backend stored or which toast appeared. With isShowLevel at 0 the birthday page saves the
 * profile and goes home. With 1 a level page follows, and that page saves and reports a failure
 * when the account no longer exists. tearDown resets isShowLevel because AuthManager is a
 * singleton that outlives each test.
 */
package com.baijiahulian.maodou.level.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectLevelActivityTest {

    @After
    fun tearDown() {
        AuthManager.instance.isShowLevel = 0
    }

    /** A user without a profile signs in by SMS, as the login pages do before opening this screen. */
    private fun signIn(phone: String) = LoginRepo.instance.run {
        // Asking for a code first is what lets lastCode return the code the backend sent to this
        // phone.
        sendLoginMsgCode(phone)!!.blockingFirst()
        loginBySms(LoginHost.login.lastCode(phone)!!, phone)!!.blockingFirst().data
    }.also {
        AuthManager.instance.userInfo = it.userInfo
        // appType is taken as non-null; a login reply without it ends the test with an exception.
        AuthManager.instance.appType = it.appType!!
    }

    @Test
    fun theBirthdayPageSavesTheNameAndBirthMonthAndGoesHome() {
        val app = LoginHost.prepare()
        // Each test uses its own phone number, because the backend, and so its users, lives for
        // the whole JVM.
        val login = signIn("13500000001")

        // as the login pages open it for a user without a profile
        val activity = StartHost.open<SelectLevelActivity>(app, ARouter.getInstance().build("/ui/SelectLevelActivity")).setup().get()
        activity.findViewById<EditText>(R.id.nikeNameEditView).setText("小诗")
        activity.findViewById<View>(R.id.nextBtnLayout).performClick()

        // runUntil returns false on timeout instead of throwing, so its result must be asserted.
        assertTrue(LoginHost.runUntil { activity.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        val kept = LoginHost.login.users.getValue(login.userInfo.userId)
        assertEquals("小诗", kept.getString("nickName"))
        // Only the name was typed, so the saved birth month is the default the page shows;
        // Calendar.MONTH counts from 0, so March is 2 and is saved as 3.
        assertEquals(Calendar.getInstance()[Calendar.YEAR], kept.getInt("birthYear"))
        assertEquals(Calendar.getInstance()[Calendar.MONTH] + 1, kept.getInt("birthMonth"))
    }

    @Test
    fun withTheLevelPagesAFailedSaveIsToldOnTheExclusivePage() {
        val app = LoginHost.prepare()
        val login = signIn("13500000002")
        // A value of 1 makes the next button go on to the level page instead of saving right away.
        AuthManager.instance.isShowLevel = 1
        // the account is gone on the backend, so it refuses the profile save
        LoginHost.login.users.remove(login.userInfo.userId)

        val activity = StartHost.open<SelectLevelActivity>(app, ARouter.getInstance().build("/ui/SelectLevelActivity")).setup().get()
        activity.findViewById<EditText>(R.id.nikeNameEditView).setText("小诗")
        // birthday page -> level page; until the level list has come, the level page has none, so back and on again
        assertTrue(LoginHost.runUntil {
            // The button may be absent while the level page is showing, hence the safe call.
            activity.findViewById<View>(R.id.nextBtnLayout)?.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val levels = activity.findViewById<RecyclerView>(R.id.levelRecyclerView)?.adapter?.itemCount ?: 0
            // Going back from an empty level page lets the next pass tap next again and reload the
            // list.
            if (levels == 0 && activity.findViewById<View>(R.id.levelRecyclerView) != null) activity.onBackPressed()
            levels > 0
        })
        activity.findViewById<View>(R.id.levelNextBtn).performClick()
        // The save goes through the exclusive page, which must be attached before its toast can
        // appear.
        assertTrue(LoginHost.runUntil { activity.supportFragmentManager.findFragmentByTag("exclusiveFragment") != null })

        assertTrue(LoginHost.runUntil { LoginHost.latestToast() == app.getString(R.string.level_save_failed) })
    }
}
