/*
 * Applies one fixed set of WebSettings to a WebView. Scaling and zoom are locked so that content
 * fits the view width. JavaScript, DOM storage and the database are turned on, and media may play
 * without a user gesture. Pages loaded from file URLs may not read other files or other origins.
 */
package com.ixtavan.maodou.extern_course.webview

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import com.ixtavan.maodou.extern_course.R

/**
 * 描述: WebView配置
 */
object WebUtil {

    fun defaultSettings(context: Context, webView: WebView) {
        webView.setBackgroundColor(0)
        webView.setBackgroundResource(R.color.white)
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        webView.isNestedScrollingEnabled = false
        webView.settings.setMediaPlaybackRequiresUserGesture(false)
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.setSupportZoom(false)
        webView.settings.builtInZoomControls = false
        webView.settings.displayZoomControls = false
        // Fixing text zoom at 100 keeps the page layout independent of the system font-size
        // setting.
        webView.settings.textZoom = 100
        webView.settings.savePassword = false
        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowFileAccessFromFileURLs(false)
        webView.settings.setAllowUniversalAccessFromFileURLs(false)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.loadsImagesAutomatically = true
        webView.settings.blockNetworkImage = false
        webView.settings.defaultTextEncodingName = "utf-8"
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        // -1 is WebSettings.LOAD_DEFAULT, which uses cached content when it is valid and otherwise
        // fetches from the network.
        webView.settings.cacheMode = -1
    }
}
