/*
 * Hosts a single web page. onCreate reads the URL and deep-link flag from the launching Intent,
 * wires the back button, then sets up the WebView with JavaScript and DOM storage, sends link
 * navigation to UrlHandler and exposes a JS bridge named "maodou". The back key steps back through
 * page history and refreshes the title bar before it falls back to closing. The companion builds
 * launch Intents and, for one distribution channel, opens protocol URLs in an external browser
 * instead.
 */
package com.baijiahulian.maodou.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.meituan.android.walle.WalleChannelReader
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.utils.UrlHandler
import com.baijiahulian.maodou.course.R
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    private var url: String? = ""
    private var isDeepLink = false
    // Holds -1 only until initData reads the "arg_param_from_type" extra, which defaults to 0 when
    // absent.
    private var paramFromType: Int = -1

    override fun getLayout(): Int = R.layout.activity_web_view

    // initData must run before initWebView, because initWebView loads the url that initData fills
    // in.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initListener()
        initWebView(webView)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            onWebViewGoBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun onWebViewGoBack() {
        webView.goBack()
        getWebTitle()
    }

    override fun onResume() {
        // A deep-link instance whose state was already saved is closed on resume instead of being
        // shown again.
        if (isDeepLink && isStateSaved) {
            finish()
        }
        super.onResume()
    }

    private fun getWebTitle() {
        //返回上一页导航条内容
        val listForItem = webView.copyBackForwardList()
        // The title comes from the back/forward list's current entry, so after goBack the bar
        // follows the history entry.
        val currentItem = listForItem.currentItem
        XLog.debug(TAG, "getWebTitle item.title: " + currentItem.title)
        webTitle.text = currentItem.title
    }

    private fun initData() {
        url = intent.getStringExtra(KEY_URL)
        if (url.isNullOrEmpty()) finish()
        isDeepLink = intent.getBooleanExtra(IS_DEEPLINK_ACTIVITY, false)
        paramFromType = intent.getIntExtra("arg_param_from_type", 0)
        XLog.debug(TAG, "initData: url = $url")
        //关闭课程播放的背景音乐
        playBgMusic(false)
    }

    private fun initListener() {
        goBackBtn.setOnClickListenerWithoutEffect {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "addJavascriptInterface")
    private fun initWebView(webView: WebView) {
        val webSettings = webView.settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        // File access stays on, but pages loaded from file URLs may not read other files or
        // cross-origin content.
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webView.webViewClient = object : WebViewClient() {
            // UrlHandler's Boolean decides the load: true means it took the navigation over, false
            // lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                return UrlHandler(this@WebViewActivity).handleUrl(view, request?.url.toString())
            }
        }
        webView.addJavascriptInterface(WebViewJs(), "maodou")
        webView.loadUrl(url)
    }

    inner class WebViewJs : BaseJsBridge()

    companion object {
        const val IS_DEEPLINK_ACTIVITY = "is_deeplink_activity"
        const val KEY_URL = "url"
        private const val TAG = "WebViewActivity"

        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(KEY_URL, url)
            }
        }

        fun openProtocolUrl(url: String, context: Context) {
            // The channel is read from the installed package's Walle channel data. Only the "bbg"
            // channel is sent to the external browser.
            if (WalleChannelReader.getChannel(AppConfig.instance.getContext()) == "bbg")
                jumpToBrowser(context, url)
            else
                context.startActivity(getIntent(context, url))
        }


        /**
         * Returns false without launching when URLUtil rejects the URL, or when startActivity
         * throws, for example because no app handles ACTION_VIEW. NEW_TASK allows a non-Activity
         * context to launch it.
         */
        fun jumpToBrowser(context: Context, url: String?): Boolean {
            if (URLUtil.isValidUrl(url)) {
                return try {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    }
                    context.startActivity(intent)
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else
                return false
        }
    }
}
