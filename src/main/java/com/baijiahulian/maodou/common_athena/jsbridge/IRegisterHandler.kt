package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity

/**
 * An event the page calls through the JS bridge. An event that starts a screen through
 * JsBridge.startForResult gets its result in onActivityResult.
 */
interface IRegisterHandler {

    fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?,
    )

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
