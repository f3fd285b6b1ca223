package com.baijiahulian.maodou.rnlib.module

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap

/** What the RN parent centre asks of the native side. */
interface IRNParentCenterInterface {
    fun saveUserInfo(map: ReadableMap?)

    fun getUserInfo(callBack: Callback)

    fun logOut()

    fun getAppInfo(callback: Callback)

    fun changeLogState(map: ReadableMap?)

    fun playSound()

    fun goWebPage(objectP: ReadableMap?)

    fun goWebPageBySystem(map: ReadableMap?)
}
