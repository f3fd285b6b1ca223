/*
 * Acts as a side-effect step in LoginViewModel.login that stores each WXTokenModel in AuthManager,
 * replacing any earlier one, and logs only that it was saved.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.WXTokenModel
import io.reactivex.functions.Consumer

object WXTokenSaver : Consumer<WXTokenModel> {
    override fun accept(o: WXTokenModel) {
        saveWXToken(o)
    }


    private fun saveWXToken(model: WXTokenModel) {
        AuthManager.instance.wxTokenModel = model
        // the token itself is not logged
        XLog.d("7777777", "WXTokenModel saved")
    }
}
