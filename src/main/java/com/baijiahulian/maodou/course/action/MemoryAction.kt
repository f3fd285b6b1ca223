package com.baijiahulian.maodou.course.action

import android.annotation.SuppressLint
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.baijiahulian.maodou.course.impl.CocosAction
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.google.gson.Gson
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.event_bus.FinishGameEvent
import com.ixtavan.ei.event_bus.WebViewLoadFinishEvent
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * The memory game page (the game hall, or the 3D memory page) in a WebView, and its JS bridge
 * `maodou`: the page tells when it has loaded (loadFinished), beats while it runs (heartBeat),
 * asks for the cards to play (getBundle) and ends the game (gameOver).
 */
class MemoryAction(private val bridgeListener: WebViewBridgeListener, private val userType: Int) : CocosAction {

    private var webView: WebView? = null

    private val courseData = ArrayList<CourseModelV3>()

    private val cards = ArrayList<CardBean>()

    override fun addDataForCocos(courseData: ArrayList<CourseModelV3>, courseMap: ArrayList<CardBean>) {
        this.courseData.clear()
        this.courseData.addAll(courseData)
        cards.clear()
        cards.addAll(courseMap)
    }

    /** Loads the game hall page [html] with [url] as its base. */
    fun loadGameHall(
        webView: WebView, url: String, html: String, session: Session, question: Question,
        loadType: Int, needHeart: Boolean, lifecycleScope: CoroutineScope
    ) {
        prepare(webView)
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null)
        if (needHeart) bridgeListener.heartBeat(true)
    }

    /** Loads the page of the folder [picturebook] (its index.html). */
    override fun loadPictureBookV3(
        webView: WebView, baseUrl: String, picturebook: String, session: Session, question: Question,
        loadType: Int, needHeart: Boolean, lifecycleScope: CoroutineScope
    ) {
        prepare(webView)
        webView.loadUrl("file://${picturebook}index.html")
        if (needHeart) bridgeListener.heartBeat(true)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun prepare(webView: WebView) {
        this.webView = webView
        webView.visibility = View.VISIBLE
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(MemoryBridge(), "maodou")
    }

    fun release() {
        webView?.removeJavascriptInterface("maodou")
        webView = null
    }

    /**
     * The cards of the game for the page: each card with the course of its bundle (title and the
     * sessions' names), and the user type.
     */
    private fun bundle(): String {
        val list = JSONArray()
        cards.forEachIndexed { index, card ->
            val course = courseData.getOrNull(index)
            list.put(
                JSONObject(Gson().toJson(card))
                    .put("courseTitle", course?.title ?: "")
                    .put("sessions", JSONArray(course?.courses?.flatMap { c -> c.sessions.map { it.name } } ?: emptyList<String>()))
            )
        }
        return JSONObject().put("userType", userType).put("cards", list).toString()
    }

    inner class MemoryBridge : BaseJsBridge() {
        @JavascriptInterface
        override fun loadFinished() {
            XLog.d(TAG, "loadFinished")
            EventBus.getDefault().post(WebViewLoadFinishEvent())
        }

        @JavascriptInterface
        fun heartBeat() {
            webView?.post { bridgeListener.heartBeat(true) }
        }

        @JavascriptInterface
        fun getBundle(data: String): String {
            XLog.d(TAG, "getBundle $data")
            return bundle()
        }

        @JavascriptInterface
        fun gameOver(data: String) {
            XLog.d(TAG, "gameOver $data")
            webView?.post {
                bridgeListener.heartBeat(false)
                EventBus.getDefault().post(FinishGameEvent())
            }
        }
    }

    companion object {
        const val TAG = "MemoryAction"
    }
}
