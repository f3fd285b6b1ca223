/*
 * Shows a web page in a WebView on top of a pay-enabled base activity and exposes a JavaScript
 * bridge named "maodou" to that page. onCreate reads the URL from the intent, makes both header
 * buttons finish the activity, then configures the WebView and loads the URL. The page can use the
 * bridge to close the screen, go home, or open a WeChat mini program.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.home.UnlockExperienceClassRefreshHomeEvent
import com.baijiahulian.maodou.viewmodel.PayViewModel
import com.baijiahulian.maodou.wxapi.WXSkip
import com.growingio.android.sdk.autoburry.VdsAgent
import kotlinx.android.synthetic.main.activity_common_webview.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class VerticalScreenWebViewActivity : PayWebViewActivity<PayViewModel>() {

    companion object {
        const val KEY_URL = "url"
        private const val TAG = "VerticalScreenWebViewActivity"
    }

    /**
     * Becomes null when the intent has no url extra, and then initWebView loads nothing.
     */
    private var url: String? = ""

    override fun getLayout(): Int = R.layout.activity_common_webview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initListener()
        // Must run after initData, because it reads the url that initData sets.
        initWebView(webView)
    }

    private fun initData() {
        url = intent.getStringExtra(KEY_URL)
        XLog.debug(TAG, "initData: url = $url")
        playBgMusic(false)
    }

    private fun initListener() {
        goBackBtn.setOnClickListenerWithoutEffect { finish() }
        closeBtn.setOnClickListenerWithoutEffect { finish() }
    }

    private fun initWebView(mWebView: WebView) {
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        mWebView.settings.domStorageEnabled = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.allowFileAccess = true //设置可以访问文件
        mWebView.settings.allowFileAccessFromFileURLs = false
        mWebView.settings.allowUniversalAccessFromFileURLs = false
        // The page reaches the WebViewJs methods through a global JavaScript object called maodou.
        mWebView.addJavascriptInterface(WebViewJs(), "maodou")
        webTitle.text = "星星读诗"
        url?.let { it ->
            mWebView.loadUrl(it)
            // Passes the same URL to the GrowingIO agent after the WebView starts loading it.
            VdsAgent.loadUrl(mWebView, it)
        }
    }

    inner class WebViewJs : WebViewJsPay() {

        @JavascriptInterface
        override fun finish() {
            // WebView calls bridge methods on a background thread, so the view and activity work
            // is posted to the UI thread.
            runOnUiThread {
                XLog.debug("BaseJsBridge", "finish")
                webView.destroy()
                this@VerticalScreenWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        override fun gotoHome() {
            runOnUiThread {
                XLog.debug("BaseJsBridge", "gotoHome")
                EventBus.getDefault().post(RefreshHomeEvent())
                webView.destroy()
                // An appType of 2 opens /home/HomePoemActivity, and any other value opens
                // /home/main; the activity then finishes.
                if (AuthManager.instance.appType == 2) {
                    ARouter.getInstance().build("/home/HomePoemActivity").navigation(this@VerticalScreenWebViewActivity)
                } else {
                    ARouter.getInstance().build("/home/main").navigation(this@VerticalScreenWebViewActivity)
                }
                this@VerticalScreenWebViewActivity.finish()
            }
        }

        @JavascriptInterface
        fun callWeiXinApplet(data: String) {
            XLog.debug("BaseJsBridge", "callWeiXinApplet-----传递参数:$data")
            // Malformed JSON makes JSONObject throw, and that exception leaves this method.
            val pathJsonObject = JSONObject(data)
            // Acts only when "path" is a string, so {"path":5} or a missing path does nothing.
            if (pathJsonObject.opt("path") != null && pathJsonObject.opt("path") is String) {
                EventBus.getDefault().post(UnlockExperienceClassRefreshHomeEvent())
                WXSkip.skipToWeChatMiniProgram(pathJsonObject.opt("path") as String, this@VerticalScreenWebViewActivity)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView when the activity ends, including when the user leaves with the
        // back or close button.
        webView?.destroy()
    }

}
