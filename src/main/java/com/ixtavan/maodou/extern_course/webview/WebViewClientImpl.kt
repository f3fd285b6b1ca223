/*
 * Returning false from shouldOverrideUrlLoading lets the WebView load every requested URL itself;
 * onReceivedError only logs the failing URL and error description and leaves the page as it is.
 */
package com.ixtavan.maodou.extern_course.webview

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtavan.ei.common.utils.XLog

/**
 * Keeps every page in the WebView and logs load errors.
 */
class WebViewClientImpl : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        XLog.e("WebView", "load error ${request.url}: ${error.description}")
    }
}
