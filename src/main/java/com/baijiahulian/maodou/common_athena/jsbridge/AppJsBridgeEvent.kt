package com.baijiahulian.maodou.common_athena.jsbridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import org.json.JSONObject

/**
 * Opens the app that handles "url" (a link or a scheme of another app); the page learns whether it
 * came back with RESULT_OK, or false at once when no app handles the link.
 */
@JsBridgeEvent(value = "openApp")
class AppJsBridgeEvent : IRegisterHandler {

    private var pendingCallback: JSBridgeWebView.WVJBResponseCallback<Any>? = null

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?,
    ) {
        val url = (data as? JSONObject)?.optString("url").orEmpty()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (url.isEmpty() || intent.resolveActivity(athenaWebViewActivity.packageManager) == null) {
            XLog.info("AppJsBridgeEvent", "no app for $url")
            callback?.onResult(false)
            return
        }
        pendingCallback = callback
        jsBridge.startForResult(athenaWebViewActivity, intent, REQUEST_CODE, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pendingCallback?.onResult(resultCode == Activity.RESULT_OK)
        pendingCallback = null
    }

    companion object {
        const val REQUEST_CODE = 2001
    }
}
