/*
 * Tests the page where the child's name and gender are entered. The first test signs in through
 * the SMS login flow, saves a name and the girl option, then checks that the page finishes, that
 * HomePoemActivity is started, and that the backend's user record and AuthManager both hold the
 * new profile. The second test saves with no signed-in user and checks that a failure toast
 * appears while the page stays open.
 */
package com.baijiahulian.maodou.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BabyInfoActivityTest {

    @Before
    fun setUp() {
        LoginHost.prepare()
    }

    @Test
    fun theChildsNameAndGenderAreSavedAndTheHomeFollows() {
        // A code must be sent first so that lastCode has one to return for this phone.
        LoginRepo.instance.sendLoginMsgCode("13800000021")!!.blockingFirst()
        val user = LoginRepo.instance.loginBySms(LoginHost.login.lastCode("13800000021")!!, "13800000021")!!
            .blockingFirst().data.userInfo
        AuthManager.instance.userInfo = user
        AuthManager.instance.appType = 2

        val page = Robolectric.buildActivity(BabyInfoActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.nickNameEditText).setText("小米")
        // Choosing girl is stored on the backend as a sex value of 2.
        page.findViewById<RadioButton>(R.id.girlRadioButton).isChecked = true
        page.findViewById<View>(R.id.saveButton).performClick()

        assertTrue(LoginHost.runUntil { page.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        // getValue throws if the backend kept no record for this user.
        val kept = LoginHost.login.users.getValue(user.userId)
        assertEquals("小米", kept.getString("nickName"))
        assertEquals(2, kept.getInt("sex"))
        assertEquals("小米", AuthManager.instance.userInfo?.nickName)
    }

    @Test
    fun withNoSignedInUserASaveIsToldAsFailedAndThePageStays() {
        // With no user, the save has no account to write to.
        AuthManager.instance.userInfo = null

        val page = Robolectric.buildActivity(BabyInfoActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.nickNameEditText).setText("小米")
        page.findViewById<View>(R.id.saveButton).performClick()

        // The toast is the only sign of the failure, so the test waits for its text.
        assertTrue(LoginHost.runUntil { LoginHost.latestToast() == "保存数据失败，请检查网络后重试" })
        assertFalse(page.isFinishing)
    }
}
