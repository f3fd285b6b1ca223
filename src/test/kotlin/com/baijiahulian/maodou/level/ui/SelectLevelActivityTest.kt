package com.baijiahulian.maodou.level.ui

import android.app.Application
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.repo.LoginRepo
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.user.AuthManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelectLevelActivityTest {

    @Test
    fun theBirthdayPageSavesTheNameAndBirthMonthAndGoesHome() {
        val app = LoginHost.prepare()
        LoginRepo.instance.sendLoginMsgCode("13500000001")!!.blockingFirst()
        val login = LoginRepo.instance.loginBySms(LoginHost.login.lastCode("13500000001")!!, "13500000001")!!
            .blockingFirst().data
        AuthManager.instance.userInfo = login.userInfo
        AuthManager.instance.appType = login.appType!!

        // as the login pages open it for a user without a profile
        val activity = StartHost.open<SelectLevelActivity>(app, ARouter.getInstance().build("/ui/SelectLevelActivity")).setup().get()
        activity.findViewById<EditText>(R.id.nikeNameEditView).setText("小诗")
        activity.findViewById<View>(R.id.nextBtnLayout).performClick()

        assertTrue(LoginHost.runUntil { activity.isFinishing })
        assertEquals(HomePoemActivity::class.java.name, LoginHost.lastStarted())
        val kept = LoginHost.login.users.getValue(login.userInfo.userId)
        assertEquals("小诗", kept.getString("nickName"))
        assertEquals(Calendar.getInstance()[Calendar.YEAR], kept.getInt("birthYear"))
        assertEquals(Calendar.getInstance()[Calendar.MONTH] + 1, kept.getInt("birthMonth"))
    }
}
