/*
 * Checks that what a new user enters on the profile pages, and an account deletion, both reach the
 * backend that LoginHost.prepare sets up. Logins go over SMS through the app's LoginRepo, and
 * results are read from the backend's stored users. The first test opens the name page, follows
 * the intent it starts to the age page and picks the age-6 grade. It then logs out locally and
 * logs in again to see the name and grade returned. The second test runs under MainApplication
 * with a channel system property, deletes the account from the profile page, and shows that the
 * same phone then gets a new user id.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.dialog.DeleteAccountDialog
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.ui.adapter.EditAgeAdapter
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = LoginHost.prepare()
    }

    /** An SMS login through the app's login repo, as the phone page makes it. */
    private fun smsLogin(phone: String): LoginInfo {
        // The code has to be sent first; LoginHost.login records it for the phone, and lastCode
        // reads it back for loginBySms.
        LoginRepo.instance.sendLoginMsgCode(phone)!!.blockingFirst()
        val response = LoginRepo.instance.loginBySms(LoginHost.login.lastCode(phone)!!, phone)!!.blockingFirst()
        // "0" is the success code; any other fails here before data is used.
        assertEquals("0", response.code)
        return response.data
    }

    @Test
    fun nameAndAgeAreKeptByTheBackendAndComeBackAtTheNextLogin() {
        val first = smsLogin("13800000001")
        // firstLogin 1 marks a user the backend created during this login.
        assertEquals(1, first.userInfo.firstLogin)
        AuthManager.instance.userInfo = first.userInfo

        // as the login pages open it for a new user
        val editName = StartHost.open<EditNameActivity>(app, ARouter.getInstance().build("/ui/EditNameActivity")).setup().get()
        editName.findViewById<EditText>(R.id.inputNameEditText).setText("小豆")
        editName.findViewById<View>(R.id.editNameOk).performClick()
        assertEquals(EditAgeActivity::class.java.name, LoginHost.lastStarted())
        // The name page finishes itself once it has started the age page.
        assertTrue(editName.isFinishing)

        // the age page from the intent the name page started
        val editAge = Robolectric.buildActivity(EditAgeActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val grades = editAge.findViewById<RecyclerView>(R.id.editAgeRecyclerView)
        // The grade list fills asynchronously, so the wait is on its item count.
        assertTrue(LoginHost.runUntil { (grades.adapter?.itemCount ?: 0) > 0 })
        // indexOfFirst gives -1 if no grade has age 6, and the holder lookup below then fails on a
        // null.
        val sixYears = (grades.adapter as EditAgeAdapter).items.indexOfFirst { it.grade.age == 6 }
        // The holder exists only after the list has laid out that position.
        LoginHost.runUntil { grades.findViewHolderForAdapterPosition(sixYears) != null }
        grades.findViewHolderForAdapterPosition(sixYears)!!.itemView.performClick()
        editAge.findViewById<View>(R.id.editAgeOk).performClick()
        assertTrue(LoginHost.runUntil { LoginHost.lastStarted() == HomePoemActivity::class.java.name })

        // getValue throws if the backend has no user under that id.
        val kept = LoginHost.login.users.getValue(first.userInfo.userId)
        assertEquals("小豆", kept.getString("nickName"))
        assertEquals(6, kept.getInt("grade"))
        assertEquals("小豆", AuthManager.instance.userInfo?.nickName)

        // the next start on a device without the local profile: the login answers it
        AuthManager.instance.logoutOnly()
        val again = smsLogin("13800000001")
        assertEquals(first.userInfo.userId, again.userInfo.userId)
        assertEquals("小豆", again.userInfo.nickName)
        assertEquals(6, again.userInfo.grade)
        // firstLogin 0: the same phone now maps to the existing user.
        assertEquals(0, again.userInfo.firstLogin)
    }

    @Test
    @Config(application = MainApplication::class)
    fun deletingTheAccountRemovesItAndTheSamePhoneThenMakesANewOne() {
        System.setProperty("maodou.channel", "oppo") // a channel that offers the deletion
        // The finally clears the property even when an assertion fails, so later tests in the JVM
        // do not run with this channel.
        try {
            val first = smsLogin("13800000002")
            AuthManager.instance.userInfo = first.userInfo
            val profile = StartHost.open<ProfileActivity>(app, ARouter.getInstance().build("/ui/ProfileActivity")).setup().get()
            profile.findViewById<View>(R.id.loginOutTextView).performClick()
            // The click opens the delete dialog as a fragment; idling lets that transaction commit
            // before the lookup.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = profile.supportFragmentManager.findFragmentByTag("DELETE_ACCOUNT_DIALOG") as DeleteAccountDialog
            dialog.requireView().findViewById<View>(R.id.confirm).performClick()
            // The deletion reaches the backend asynchronously; the wait ends when its user map no
            // longer holds the id.
            assertTrue(LoginHost.runUntil { !LoginHost.login.users.containsKey(first.userInfo.userId) })

            AuthManager.instance.logoutOnly()
            val again = smsLogin("13800000002")
            // A different id and firstLogin 1 show that the backend made a new user for the same
            // phone.
            assertNotEquals(first.userInfo.userId, again.userInfo.userId)
            assertEquals(1, again.userInfo.firstLogin)
        } finally {
            System.clearProperty("maodou.channel")
        }
    }
}
