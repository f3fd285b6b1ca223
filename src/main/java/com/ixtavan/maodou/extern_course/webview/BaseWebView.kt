package com.ixtavan.maodou.extern_course.webview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView

/**
 * The WebView of the web questions, set up with WebUtil's settings. WebViewPool hands it out and
 * takes it back; release() makes it blank again for the next page.
 */
class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        WebUtil.defaultSettings(context, this)
    }

    /** Leaves the page: detached, blank, with its bridges and history gone. */
    fun release() {
        (parent as? ViewGroup)?.removeView(this)
        stopLoading()
        removeJavascriptInterface(JS_BRIDGE_NAME)
        loadUrl("about:blank")
        clearHistory()
    }

    override fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
        super.destroy()
    }

    companion object {
        /** The name pages call the app's bridge by. */
        const val JS_BRIDGE_NAME = "mdJsBridge"
    }
}
