/*
 * Adds the url sent by the page to the activity's handleJsBridgeBackEventByH5Urls collection and
 * never answers through the callback.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

@JsBridgeEvent(value = "handleBackEventByH5")
class HandleBackEventByH5JsBridgeEvent : IRegisterHandler {

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?,
    ) {
        // Data that is null or not a JSONObject is ignored and nothing is added.
        if (data != null && data is JSONObject) {
            val url = data.optString("url")
            // put JsBridge BackEvent By H5 Urls
            athenaWebViewActivity.handleJsBridgeBackEventByH5Urls.add(url)
        }
    }
}
