/*
 * Implements CocosAction by preparing an Android WebView to run a page given as an HTML string,
 * with a JavaScript bridge attached under the name "maodou". loadPictureBookV3 does the real work:
 * it stores the V3 session, question and WebView in fields, records the load type, configures the
 * settings, installs a logging chrome client, attaches a CocosBridge built from those fields, and
 * then loads the HTML. The bridge reads androidWebView and sessionV3, so those fields are set
 * before the bridge is created.
 */
package com.baijiahulian.maodou.course.question.action

import android.annotation.SuppressLint
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.impl.CocosAction
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.question.birdge.CocosBridge
import com.baijiahulian.maodou.course.question.birdge.CocosInteractiveListener
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import kotlinx.coroutines.CoroutineScope
import java.util.ArrayList

class CocosWebviewAction(
        private val bridgeListener: WebViewBridgeListener?,
        private val cocosInteractiveListener: CocosInteractiveListener?
) : CocosAction {

    companion object {
        const val TAG = "CocosWebviewAction"
    }

    var session: Session2? = null
    var question: Question2? = null
    var sessionV3: Session? = null
    var questionV3: Question? = null
    var androidWebView: WebView? = null

    /**
     * Keyed by load type; loadPictureBookV3 puts 0 for each type it loads, so loading the same
     * type again overwrites that entry instead of adding one.
     */
    var loadQuestionTypeMap = mutableMapOf<Int, Int>()
    override fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {
        super.addDataForCocos(courseData, courseMap)
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: Session2, question: Question2) {
        androidWebView = webView

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun loadPictureBookV3(webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question, loadType: Int, needHeart: Boolean, lifecycleScope: CoroutineScope) {
        XLog.debug(TAG, "loadType $loadType")
        sessionV3 = session
        questionV3 = question
        androidWebView = webView
        loadQuestionTypeMap[loadType] = 0
        webView.visibility = View.VISIBLE

        // These settings are applied before loadDataWithBaseURL so the page's scripts run and can
        // use DOM storage and file URLs when it first loads.
        webView.settings.apply {
            allowFileAccess = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = true
            domStorageEnabled = true
            javaScriptEnabled = true
        }

        // Only logs load progress and page console output, and calls super so default handling
        // still applies.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                XLog.debug(TAG, "initInteractionWebView progress : $newProgress")
            }

            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                XLog.debug(TAG, "onConsoleMessage ${message?.messageLevel()} : ${message?.message()}")
                return super.onConsoleMessage(message)
            }
        }
        // Both branches build the same bridge. The only difference is that bridgeListener is
        // passed only when needHeart is true, and null otherwise.
        webView.addJavascriptInterface(if (needHeart) CocosBridge(androidWebView, bridgeListener, lifecycleScope, cocosInteractiveListener, sessionV3, loadType) else CocosBridge(androidWebView, null, lifecycleScope, cocosInteractiveListener, sessionV3, loadType), "maodou")


        // The HTML string is loaded with baseUrl as its base, so relative links in the page
        // resolve against baseUrl. No history URL is given.
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /***********************************X5 内核***********************************/


        override fun loadPictureBook(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: Session2, question: Question2) {

        }

        override fun loadPictureBookV3(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: Session, question: Question) {

        }



    override fun stopEvaluating() {
        super.stopEvaluating()
    }

}
