/*
 * Loads one URL into a WebView with JavaScript and DOM storage on, and exposes a BaseJsBridge to
 * the page as "maodou". onCreate reads the url extra and finishes at once when it is missing or
 * empty. That way initWebView only runs with a non-null url, which the !! depends on. Back steps
 * through the WebView's history before leaving, and onDestroy destroys the WebView.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import kotlinx.android.synthetic.main.activity_landscape_web_view.*

/**
 * The landscape web container (route /ui/LandscapeWebViewActivity): shows the page of the "url"
 * extra full screen, with the app's "maodou" bridge, and a button to leave.
 */
class LandscapeWebViewActivity : BaseActivity() {

    private var url: String? = ""

    override fun getLayout(): Int = R.layout.activity_landscape_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(KEY_URL)
        XLog.debug(TAG, "onCreate: url = $url")
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        playBgMusic(false)
        landscapeCloseBtn.setOnClickListenerWithoutEffect {
            finish()
        }
        initWebView(landscapeWebView)
    }

    @SuppressLint("SetJavaScriptEnabled", "addJavascriptInterface")
    private fun initWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(BaseJsBridge(), "maodou")
        webView.loadUrl(url!!)
    }

    override fun onBackPressed() {
        // Each back press goes one page back in the history; the activity closes only when there
        // is no earlier page.
        if (landscapeWebView.canGoBack()) {
            landscapeWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        landscapeWebView.destroy()
        super.onDestroy()
    }

    companion object {
        const val KEY_URL = "url"
        private const val TAG = "LandscapeWebViewActivity"
    }
}
