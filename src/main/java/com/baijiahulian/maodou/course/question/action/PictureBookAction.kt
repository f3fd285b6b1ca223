/*
 * Loads a picture-book HTML courseware into a web view and passes the page's JavaScript callbacks
 * back into the app. Each load overload does the same steps in order: store the session and the
 * web view, show the view, enable JavaScript and file access, register a bridge object, and load
 * the HTML string against a base URL. The inner bridge handles calls from the page. It posts
 * load-finished and end-of-book events on the default EventBus, forwards heart-beat on and off to
 * bridgeListener, and records the reported page in currentPage. Bridge callbacks can only arrive
 * after a load has registered the bridge and started the page.
 */
package com.baijiahulian.maodou.course.question.action

import android.view.View
import android.webkit.JavascriptInterface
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
import com.tencent.smtt.sdk.WebView
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.ArrayList

/**
 * Two web view types are handled: the SDK WebView is kept in webView and the platform one in
 * androidWebView. A load fills only the field for the type it receives and leaves the other field
 * unchanged.
 */
class PictureBookAction(var bridgeListener: WebViewBridgeListener): CocosAction {


    companion object {
        public const val TAG: String = "PictureBookAction"
    }

    var webView: WebView? = null
    var androidWebView: android.webkit.WebView? = null
    var session: Session2? = null
    var sessionV3: Session? = null
    var questionV3: Question?= null
    var question: Question2? = null
    var selectErrorNumber = 0
    /**
     * Holds the last page number the page sent through reportPage, and stays 0 until the first
     * report arrives.
     */
    var currentPage: Int = 0

    override fun addDataForCocos(
        courseData: ArrayList<CourseModelV3>,
        courseMap: ArrayList<CardBean>
    ) {
         super.addDataForCocos(courseData, courseMap)
    }

    override fun stopEvaluating() {
        super.stopEvaluating()
    }


    /**
     * 播放绘本
     */
    override fun loadPictureBookV3(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session,
        question: Question
    ) {
        // An empty session id ends the load before anything is stored or shown, so the earlier
        // session, question and web view stay in place.
        if (session.info.id.isEmpty()) {
            return
        }
        this.sessionV3 = session
        this.questionV3 = question
        this.webView = webView
        webView.visibility = View.VISIBLE

        // File access is enabled because the HTML is loaded from a string and its relative
        // resources are reached through baseUrl.
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.javaScriptEnabled = true
        // A new PictureBookBridge is registered on every load, so its callbacks always see this
        // action's current fields and listener.
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        // Relative links inside the picturebook HTML resolve against baseUrl, and the null history
        // URL leaves the back-history entry unset.
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * 加载绘本课件
     */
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
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)

        // Only this overload starts the heart beat from native code, and it does so right after
        // the load is queued. The other overloads depend on the page calling the bridge's
        // heartBeat.
        if (needHeart) {
            bridgeListener.heartBeat(true)
        }
    }

    // 加载绘本课件
    override fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2
    ) {
        // The Session2 overloads check session.id directly, while the V3 overloads go through
        // session.info.id.
        if (session.id.isEmpty()) {
            return
        }
        this.session = session
        this.webView = webView
        webView.visibility = View.VISIBLE

        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    override fun loadPictureBook(
        webView: android.webkit.WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2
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
        webView.addJavascriptInterface(PictureBookBridge(), "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)

    }

    /**
     * 接入方自己实现课堂交互
     */
    fun loadPictureBook(
        webView: WebView,
        baseUrl: String,
        picturebook: String,
        session: Session2,
        question: Question2,
        baseJsBridge: BaseJsBridge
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
        webView.settings.javaScriptEnabled = true
        // Here the caller's bridge replaces PictureBookBridge. None of the EventBus posts,
        // heart-beat calls or page tracking of the inner class happen for this load unless that
        // bridge does them itself.
        webView.addJavascriptInterface(baseJsBridge, "maodou")
        webView.loadDataWithBaseURL(baseUrl, picturebook, "text/html", "UTF-8", null)
    }

    /**
     * 绘本课件的JS回调类
     * 这里定义的方法是JS Native交互的方法
     */
    inner class PictureBookBridge : BaseJsBridge() {

        /**
         * web加载结束
         */
        @JavascriptInterface
        override fun loadFinished() {
            // WebViewLoadFinishEvent goes to every EventBus subscriber, and each subscriber's
            // thread mode decides where it runs.
            XLog.d("BaseJsBridge", "loadFinished is called")
            EventBus.getDefault().post(WebViewLoadFinishEvent())
        }

        /**
         * 处理JS的心跳
         */
        @JavascriptInterface
        fun heartBeat() {
            XLog.d("BaseJsBridge", "heart beat")
             // Each call from the page forwards true, and gameOver later forwards false to end the
             // heart beat.
             bridgeListener.heartBeat(true)
        }

        /**
         * JS调用getBundle，在主线程中处理
         */
        @JavascriptInterface
        fun getBundle(data: String) {
            XLog.d("BaseJsBridge", "getBundle called")
            androidWebView?.post {
            }

        }

        /**
         * 游戏结束：停止心跳，并在主线程中处理结果
         */
        @JavascriptInterface
        fun gameOver(data: String) {
             // The heart beat is stopped first, before any result handling is queued on the view.
             bridgeListener.heartBeat(false)
            androidWebView?.post {
            }

        }

        /**
         * 上报绘本课件的当前页码
         */
        @JavascriptInterface
        fun reportPage(data: String) {
            XLog.d("PictureBookBridge", "reportPage:$data")
            // optInt gives 0 when "page" is missing or not a number. For example, {"page":3} sets
            // currentPage to 3 and {} sets it to 0. Text that is not valid JSON makes the
            // JSONObject constructor throw JSONException before currentPage changes.
            val page = JSONObject(data).optInt("page")
            XLog.d("PictureBookBridge", " 绘本课堂把当前页码:$page")
            currentPage = page
        }

        @JavascriptInterface
        fun endShowPictureBook() {
            XLog.d("PictureBookBridge", "endShowPictureBook: ")
            // endShowPictureBook and pictureReadEnd post the same EndShowPictureBookEvent, so
            // subscribers cannot tell which page callback ended the book.
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        @JavascriptInterface
        fun pictureReadEnd() {
            XLog.d("PictureBookBridge", "pictureReadEnd")
            EventBus.getDefault().post(EndShowPictureBookEvent())
        }

        /**
         * 加载JS函数完毕，可以调用JS函数了
         */
        @JavascriptInterface
        fun loadJsFinished(function: String) {
            webView?.post {

            }
        }

    }

}
