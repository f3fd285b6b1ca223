/*
 * A base screen that subclasses extend. onCreate calls getIntentData and then initView, and
 * neither of them loads a page: a subclass calls loadUrl once its own setup is done. The back key
 * first walks back through the web view's history and only then closes the screen.
 */
package com.baijiahulian.maodou.common_athena.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.R
import com.baijiahulian.maodou.common_athena.repo.AuthCodeApiRepository
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel

/**
 * The module's web screen: a title bar with a close button over a JS-bridge web view. A screen
 * reads its extras in getIntentData, sets up in initView and loads its page with loadUrl.
 */
open class WebBrowserActivity : BaseMvvmActivity<AuthTokenViewModel>(), View.OnClickListener {

    /**
     * Set in initView. Calling loadUrl, pressing back or destroying the screen before initView has
     * run throws, because the property is not yet initialized.
     */
    lateinit var webView: JSBridgeWebView

    var webUrl: String? = null

    override fun getLayout(): Int = R.layout.athena_activity_web_browser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read before initView, so a subclass's setup can already use webUrl.
        getIntentData()
        initView()
    }

    open fun getIntentData() {
        // Stays null if the screen was started without the "url" extra.
        webUrl = intent.getStringExtra(KEY_URL)
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun initView() {
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Subclasses swap in their own client by overriding getWebChromeClient, which initView
        // reads here.
        webView.webChromeClient = getWebChromeClient()
    }

    open fun getWebChromeClient(): WebChromeClient = BaseWebChromeClient()

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    override fun onClick(v: View?) {
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before the base teardown runs.
        webView.destroy()
        super.onDestroy()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // This factory always builds an AuthTokenViewModel over a new AuthCodeApiRepository,
        // whatever class is asked for.
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            modelClass.cast(AuthTokenViewModel(AuthCodeApiRepository()))!!
    }

    companion object {
        const val KEY_URL = "url"
    }
}
