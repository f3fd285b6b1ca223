/*
 * Loads an HTML picture book or game into either a Tencent X5 WebView or a platform WebView and
 * exposes a JavaScript bridge named "maodou" to the page. Each load method checks the session id,
 * stores the session (and for the V3 overloads the question), keeps the view, enables file access
 * and JavaScript, then injects the bridge and loads the HTML. Calls from the page arrive on the
 * inner bridge, which updates currentPage, posts EventBus events, or forwards to bridgeListener.
 * The listener's heartbeat is started on a V3 load when needHeart is true and stopped when the
 * page reports game over.
 */
package com.baijiahulian.maodou.course.question.action

import android.view.View
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebView
import com.ixtavan.ei.event_bus.WebViewLoadFinishEvent
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.impl.CocosAction
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayList

/**
 * Receives heartbeat, bundle, game-over and script-completion callbacks relayed from the page.
 */
class PlayOnePlayAction(var bridgeListener: WebViewBridgeListener) : CocosAction {
    /**
     * Set by the X5 overloads; bridge callbacks prefer this view over androidWebView when both are
     * set.
     */
    var webView: WebView? = null
    var androidWebView: android.webkit.WebView? = null

    var session: Session2? = null
    var sessionV3: Session? = null

    var questionV3: Question? = null
    var question: Question2? = null

    var selectErrorNumber = 0

    /**
     * Last page number reported by the page through reportPage; stays 0 until the first report.
     */
    var currentPage = 0

    override fun addDataForCocos(
        courseData: ArrayList<CourseModelV3>,
        courseMap: ArrayList<CardBean>,
    ) {
        super.addDataForCocos(courseData, courseMap)
    }


    override fun stopEvaluating() {
        super.stopEvaluating()
    }

    override fun loadPictureBookV3(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question,
    ) {
        // With an empty id nothing is stored and the view is left untouched, so fields from any
        // earlier load remain.
        if (session.info.id.isEmpty()) {
            return
        }
        this.sessionV3 = session
        this.questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.setJavaScriptEnabled(true)
        // The interface is added before loading so the new page can already call maodou methods.
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        // baseUrl is the base against which relative resource paths inside the HTML string
        // resolve.
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    override fun loadPictureBookV3(
        webView: android.webkit.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question,
        loadType: Int,
        needHeart: Boolean,
        lifecycleScope: CoroutineScope,
    ) {
        if (session.info.id.isEmpty()) {
            return
        }
        this.sessionV3 = session
        this.questionV3 = question
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
        // Only this platform-WebView V3 overload can start the heartbeat; gameOver later stops it.
        if (needHeart) {
            //启动心跳
            bridgeListener.heartBeat(true)
        }
    }

    override fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2,
    ) {
        if (session.id.isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.setJavaScriptEnabled(true)
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    override fun loadPictureBook(
        webView: android.webkit.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2,
    ) {
        if (session.id.isEmpty()) {
            return
        }
        this.session = session
        this.androidWebView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PlayOnePlayBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * Same steps as the X5 loadPictureBook, but the caller's bridge is injected, so page callbacks
     * go to that bridge instead of PlayOnePlayBridge.
     */
    fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2,
        baseJsBridge: BaseJsBridge,
    ) {
        if (session.id.isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.setJavaScriptEnabled(true)
        webView.addJavascriptInterface(baseJsBridge, "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    companion object {
        const val TAG = "PlayOnePlayAction"
    }

    /**
     * Being an inner class, it reaches the outer action's views, bridgeListener and currentPage.
     */
    inner class PlayOnePlayBridge : BaseJsBridge() {
        @JavascriptInterface
        override fun loadFinished() {
            XLog.d("BaseJsBridge", "loadFinished is called")
            EventBus.getDefault().post(WebViewLoadFinishEvent())
        }

        @JavascriptInterface
        fun heartBeat() {
            XLog.d("BaseJsBridge", "heart beat")
            bridgeListener.heartBeat(true)
        }

        @JavascriptInterface
        fun getBundle(data: String) {
            XLog.d("BaseJsBridge", "getBundle called")
            (this@PlayOnePlayAction.webView ?: this@PlayOnePlayAction.androidWebView)?.post {
                bridgeListener.getBundle(data)
            }
        }

        @JavascriptInterface
        fun gameOver(data: String) {
            // The heartbeat stop runs immediately on the calling thread, before the posted
            // game-over call.
            bridgeListener.heartBeat(false)
            (this@PlayOnePlayAction.webView ?: this@PlayOnePlayAction.androidWebView)?.post {
                bridgeListener.gameOver(data)
            }
        }

        @JavascriptInterface
        fun reportPage(data: String) {
            XLog.d("PictureBookBridge", "reportPage:$data")
            // Malformed JSON throws JSONException; a missing "page" gives 0, so {"page":3} sets
            // currentPage to 3 and {} sets it to 0.
            val json = JSONObject(data)
            val page = json.optInt("page")
            XLog.d("PictureBookBridge", " 绘本课堂把当前页码:$page")
            this@PlayOnePlayAction.currentPage = page
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            XLog.d("PictureBookBridge", "endShowPictureBook: ")
            // Both endShowPictureBook and pictureReadEnd post the same event, so subscribers
            // cannot tell them apart.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun pictureReadEnd() {
            XLog.d("PictureBookBridge", "pictureReadEnd")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        /**
         * 主要用于绘本调用js方法监听js方法是否执行完毕
         */
        @JavascriptInterface
        fun loadJsFinished(function: String) {
            // Posts only through the X5 view field and passes the page's function name unchanged
            // to the listener.
            this@PlayOnePlayAction.webView?.post {
                bridgeListener.loadJsFinished(function)
            }
        }
    }
}
