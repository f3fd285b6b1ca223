/*
 * Keeps a process-wide pool of at most one idle BaseWebView so that a page can reuse a WebView
 * instead of building a new one. getWebView pops or creates a view, points its
 * MutableContextWrapper at the caller's context and installs new clients. recycle points the view
 * back at the application context, then pools or destroys it. Every pool access is guarded by the
 * same lock.
 */
package com.ixtavan.maodou.extern_course.webview

import android.content.Context
import android.content.MutableContextWrapper
import com.ixtavan.ei.common.utils.XLog
import com.growingio.android.sdk.autoburry.VdsAgent
import java.util.Stack

/**
 * 描述: WebView池
 */
class WebViewPool private constructor(){

    private val pool: Stack<BaseWebView> = Stack()

    private val lock = ByteArray(0)

    private var maxSize = 1


    /**
     * 获取WebView
     */
    fun getWebView(context: Context): BaseWebView {
        var webView: BaseWebView?
        synchronized(lock) {
            if (pool.size > 0) {
                webView = pool.pop()
                XLog.instance.debug("WebViewPool", "getWebView from pool")
            } else {
                //使用MutableContextWrapper包装context
                webView = BaseWebView(MutableContextWrapper(context))
                XLog.instance.debug("WebViewPool", "getWebView from create")
            }
            //切换为当前页面的context
            (webView!!.context as MutableContextWrapper).baseContext = context
            val webChromeClient = WebChromeClientImpl()
            webView!!.webChromeClient = webChromeClient
            //vds 埋点
            VdsAgent.setWebChromeClient(webView,webChromeClient)
            webView!!.webViewClient = WebViewClientImpl()
        }
        return webView!!
    }


    fun recycle(webView: BaseWebView) {
        webView.release()
        val context = webView.context as MutableContextWrapper
        //修改上下文为全局上下文
        context.baseContext =
            webView.context.applicationContext
        synchronized(lock) {
            if (pool.size < maxSize) {
                pool.push(webView)
            } else {
                webView.destroy()
            }
        }
    }

    companion object {
        @Volatile
        private var instance: WebViewPool? = null
        fun getInstance(): WebViewPool {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance =
                            WebViewPool()
                    }
                }
            }
            return instance!!
        }
    }

}
