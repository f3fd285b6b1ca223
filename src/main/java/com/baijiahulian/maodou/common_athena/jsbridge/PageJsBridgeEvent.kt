package com.baijiahulian.maodou.common_athena.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

/**
 * The page's answer to "getPageBack": it leaves the going back to the app, with the BackType it
 * was given (0 goes back a page, any other value closes the screen).
 */
@JsBridgeEvent(value = "pageBack")
class PageJsBridgeEvent : IRegisterHandler {

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?,
    ) {
        val backType = (data as? JSONObject)?.optInt("BackType", 0) ?: 0
        athenaWebViewActivity.pageBackByNative(backType)
        callback?.onResult(true)
    }
}
