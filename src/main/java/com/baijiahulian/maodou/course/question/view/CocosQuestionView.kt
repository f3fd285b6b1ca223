package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.question.action.CocosWebviewAction
import com.baijiahulian.maodou.course.question.birdge.CocosInteractiveListener
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import kotlinx.coroutines.MainScope
import org.json.JSONObject
import java.io.File

/**
 * A question played by a Cocos/H5 page: the page (pageFile) is loaded into the WebView through
 * CocosWebviewAction, whose bridge (CocosBridge, "maodou" in the page) tells the question when
 * the page is ready and when it is done; "done" answers the question with the wrong tries the page
 * counted ({"errorCount": n}, none when it sends no result).
 */
abstract class CocosQuestionView : BaseQuestionView, CocosInteractiveListener, WebViewBridgeListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var pageReady = false
        private set

    private var done = false

    override fun getLayoutId(): Int = R.layout.q_cocos_layout

    /** The page's html file. */
    abstract fun pageFile(): File?

    override fun showQuestion() {
        super.showQuestion()
        val page = pageFile()
        val webView = findViewById<WebView>(R.id.cocosWebView)
        if (page == null || !page.exists()) {
            XLog.error(TAG, "no page for question ${questionV3.id} type ${getType()}")
            answered(0)
            return
        }
        val scope = (context as? LifecycleOwner)?.lifecycleScope ?: MainScope()
        CocosWebviewAction(this, this).loadPictureBookV3(
            webView, "file://" + page.parentFile!!.absolutePath + File.separator, page.readText(),
            sessionV3, questionV3, getType(), false, scope
        )
    }

    override fun heartBeat(isHearting: Boolean) {}

    override fun loadReady(params: String?) {
        XLog.debug(TAG, "page ready $params")
        pageReady = true
    }

    override fun loadReady(params: String?, type: Int) {
        loadReady(params)
    }

    override fun playEnded(data: String?) {
        XLog.debug(TAG, "page played $data")
    }

    override fun cocosFinish(params: String?) {
        post {
            if (done) return@post
            done = true
            val errors = try {
                if (params.isNullOrEmpty()) 0 else JSONObject(params).optInt("errorCount")
            } catch (e: Exception) {
                0
            }
            answered(errors)
        }
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        findViewById<WebView>(R.id.cocosWebView)?.removeJavascriptInterface("maodou")
    }

    companion object {
        private const val TAG = "CocosQuestionView"
    }
}
