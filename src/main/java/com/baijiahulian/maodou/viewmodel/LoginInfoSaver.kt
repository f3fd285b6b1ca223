/*
 * Acts as a side-effect step at the end of LoginViewModel.login and writes a LoginInfo response
 * into shared app state. The user info goes to AuthManager, the owner id to UiManager, and the
 * tag, phone flag, first-login flag and stagy value go to ConfigManager. Each value is logged as
 * it is set.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.LoginInfo
import com.baijiahulian.maodou.ui.manager.UiManager
import io.reactivex.functions.Consumer

object LoginInfoSaver : Consumer<LoginInfo> {
    private val TAG = "LoginViewModel"

    override fun accept(o: LoginInfo) {
        saveLoginInfo(o)
    }

    private fun saveLoginInfo(c: LoginInfo) {
        AuthManager.instance.userInfo = c.userInfo
        // This reads the stored dir before setDir overwrites it, so it must stay above the next
        // statement.
        XLog.d(TAG, "userTag 之前本地保存值：" + ConfigManager.instance.getDir())
        ConfigManager.instance.setDir(c.userInfo.userTag)
        XLog.d(TAG, "userTag 接口返回值：" + c.userInfo.userTag)

        UiManager.instance.ownerId = c.userInfo.ownerId
        XLog.d(TAG, "whether_phone 接口返回值：" + c.userInfo.whetherPhone)
        ConfigManager.instance.setContentType(c.userInfo.whetherPhone)

        XLog.d(TAG, "firstLogin 接口返回值：" + c.userInfo.firstLogin)
        ConfigManager.instance.setFirstLogin(c.userInfo.firstLogin)

        XLog.d(TAG, "stagy 接口返回值：" + c.userInfo.stagyInfo?.stagy)
        // A null stagyInfo or stagy is stored as an empty string, not null.
        ConfigManager.instance.setNick_name(c.userInfo.stagyInfo?.stagy ?: "")
    }
}
