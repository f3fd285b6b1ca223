package com.baijiahulian.maodou.common_athena.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

/**
 * The page at "url" handles the back key itself: the app leaves back presses there to the page.
 */
@JsBridgeEvent(value = "handleBackEventSelf")
class CommonJsBridgeEvent : IRegisterHandler {

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?,
    ) {
        if (data != null && data is JSONObject) {
            athenaWebViewActivity.handleBackEventByH5Urls.add(data.optString("url"))
        }
    }
}
