package com.ixtavan.maodou.extern_course.question.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.CourseFileConfig
import com.ixtavan.maodou.extern_course.binding.ExternQWebviewBinding
import com.ixtavan.maodou.extern_course.manager.ResourceManager
import com.ixtavan.maodou.extern_course.speech.SpeechManager
import com.ixtavan.maodou.extern_course.webview.BaseWebView
import com.ixtavan.maodou.extern_course.webview.WebViewPool
import java.lang.ref.WeakReference

/**
 * A question played by the web question pages (gx_web_question, unpacked at start): the page is
 * opened with the question type, takes the question (its resources as local paths) from the
 * bridge once loaded, evaluates speech through SpeechManager, and says when it is done.
 */
abstract class QWebQuestionView(context: Context) : BaseQuestionView(context) {

    private val binding = ExternQWebviewBinding.inflate(LayoutInflater.from(context), this, true)
    private var webView: BaseWebView? = null

    /** The page the question is played in. */
    protected open fun pageIndex(): String =
        CourseFileConfig.getWebQuestionDir() + "gx_web_question/topic-pages/index.html"

    override fun onStartQuestion() {
        binding.loadingLayout.visibility = View.VISIBLE
        ResourceManager.parseQuestionResourceToAbsolutePath(question)
        val web = WebViewPool.getInstance().getWebView(context)
        webView = web
        web.addJavascriptInterface(QuestionJsBridge(), BaseWebView.JS_BRIDGE_NAME)
        binding.root.addView(web, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val url = "file://${pageIndex()}?questionType=${question.qTypeId}&questionId=${question.questionId}"
        XLog.d(TAG, "web question $url")
        web.loadUrl(url)
    }

    override fun onDestroy() {
        webView?.let { WebViewPool.getInstance().recycle(it) }
        webView = null
    }

    inner class QuestionJsBridge : BaseJsBridge2() {

        @JavascriptInterface
        override fun loadFinish() {
            super.loadFinish()
            post { binding.loadingLayout.visibility = View.GONE }
        }

        /** The question, as JSON. */
        @JavascriptInterface
        fun getQuestion(): String = Gson().toJson(question)

        /** Starts or stops a speech evaluation; the result goes back to window.callbackMap.speech. */
        @JavascriptInterface
        fun speech(data: String) {
            webView?.let { SpeechManager.instance.speech(data, WeakReference(it)) }
        }

        @JavascriptInterface
        fun questionFinish(data: String) {
            XLog.d(TAG, "web question ${question.questionId} finished: $data")
            post { finishQuestion() }
        }
    }
}
