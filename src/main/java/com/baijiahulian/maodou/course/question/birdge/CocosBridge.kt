/*
 * Exposes methods that a WebView's JavaScript calls to fetch course resources and to report
 * playback events. The two request methods build JSON and answer by running
 * window.callbackMap.<data>(json), where data is the callback name that JavaScript passed in. The
 * other methods forward events to the listeners, and loadType decides whether loadReady also
 * receives the type. A request gets no answer when lifecycleScope or androidWebView is null.
 */
package com.baijiahulian.maodou.course.question.birdge

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.resource.CoursePathResolver
import com.baijiahulian.maodou.widget.common.AppContextHolder
import com.baijiahulian.maodou.course.question.action.WebViewBridgeListener
import com.baijiahulian.maodou.course.question.view.BaseJsBridge
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.webcocos.bean.FeedbackBeanRoot
import com.baijiahulian.maodou.webcocos.bean.ResourceBundle
import com.baijiahulian.maodou.webcocos.bean.ResourceFile
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every constructor dependency is nullable, and each call is skipped when its target is null; the
 * default type of -1 selects the one-argument loadReady calls.
 */
class CocosBridge(
    private val androidWebView: WebView?,
    private val bridgeListener: WebViewBridgeListener?,
    private val lifecycleScope: CoroutineScope?,
    private val cocosInteractiveListener: CocosInteractiveListener?,
    val sessionV3: Session?,
    val type: Int = -1
) :
    BaseJsBridge() {
    companion object {
        const val TAG = "InteractionBridge"
    }

    private val loadType = type

    @JavascriptInterface
    fun getResourceData(data: String) {
        XLog.d(TAG, "getResourceData is called $data")
        lifecycleScope?.launch(Dispatchers.IO) {
            // Requires sessionV3 and its courseId to be non-null, because !! throws inside the
            // coroutine otherwise; the trailing separator lets relative paths be joined by plain
            // concatenation.
            val coursePath = CoursePathResolver.resolve(sessionV3?.courseId!!.toString())+ File.separator
            val infoJsonPath = "${coursePath}info.json"
            XLog.d(TAG, "coursePath:" + infoJsonPath)
            val infoData = FileUtils2.readFile(infoJsonPath)
            // The whole info.json is deserialized, so a missing or malformed file stops the
            // coroutine before any callback is sent.
            val feedBackBeanRoot = Gson().fromJson(infoData, FeedbackBeanRoot::class.java)
            XLog.d(TAG, "feedBackBeanRoot遍历之前:" + feedBackBeanRoot)
            // Relative resource paths are made absolute under the course directory
            feedBackBeanRoot.pages.forEach { page ->
                page.items?.apply {
                    forEach {
                        val item = it
                        item.resource?.apply {
                            if (!this.path.isNullOrEmpty()) {
                                if (this.path!!.contains("com.baijiahulian.maodou")) {
                                    // This returns from the item-level forEach lambda, so an item
                                    // whose single resource path already holds the package name
                                    // also skips the rewriting of its resources list.
                                    return@forEach
                                }
                                // For example, a path of img/a.png becomes coursePath followed by
                                // img/a.png.
                                this.path = coursePath + this.path!!
                            }
                        }
                        item.resources?.apply {
                            forEach {
                                val resourceFile = it
                                resourceFile.apply {
                                    // Empty paths and paths holding the package name are left
                                    // unchanged; the else branch only ends this one element's
                                    // apply.
                                    if (!this.path.isNullOrEmpty() && !this.path!!.contains("com.baijiahulian.maodou")) {
                                        this.path = coursePath + this.path
                                    } else {
                                        return@apply
                                    }
                                }
                            }
                        }
                    }
                }
            }
            XLog.d(TAG, "feedBackBeanRoot遍历之后:" + feedBackBeanRoot)

            val feedBackData = Gson().toJson(feedBackBeanRoot)
            XLog.d(TAG, "infoData:$infoData")
            XLog.d(TAG, "json:$feedBackData")
            androidWebView?.apply {
                this.post {
                    // Work runs on Dispatchers.IO, so the script is posted to the WebView's own
                    // thread before it is evaluated.
                    evaluateJavascript("javascript:window.callbackMap.$data($feedBackData)", null)
                }
            }
        }
    }

    @JavascriptInterface
    fun getBundle(data: String) {
        XLog.d(TAG, "getBundle called $data")
        androidWebView?.apply {
            post {
                // An empty callback name would make an invalid script, so no reply is sent at all
                // in that case.
                if (!TextUtils.isEmpty(data)) {
                    // The coroutine uses the scope's own dispatcher and is not switched to IO, so
                    // the directory is listed there.
                    lifecycleScope?.launch {
                        val resourceBundle = ResourceBundle()
                        // The path is built from the application's filesDir and the ReadPoem
                        // folder.
                        val p = AppContextHolder.instance.application?.filesDir?.absolutePath + File.separator + "ReadPoem"
                        val file = File(p)
                        XLog.d(TAG, "file:$file  path :" + file.absolutePath)
                        if (file.exists()) {
                            if (file.isDirectory) {
                                XLog.d(TAG, "isDirectory")
                                file.listFiles().forEach { f ->
                                    val resourceFile = ResourceFile()
                                    if (!f.isFile) {
                                        resourceFile.path = "file://${f.absolutePath}"
                                        resourceFile.name = f.name
                                        resourceBundle.files.add(resourceFile)
                                    } else {
                                        return@forEach
                                    }
                                }
                            }
                        } else {
                            // A missing folder still gets a reply, an empty ResourceBundle
                            // serialized to JSON.
                            XLog.d(TAG, "is not Directory")
                        }
                        val p2 = Gson().toJson(resourceBundle)
                        XLog.d(TAG, "p:$p2")
                        this@apply.evaluateJavascript("javascript:window.callbackMap.$data($p2)", null)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun playEnded(data: String?) {
        this.cocosInteractiveListener?.playEnded(data)
    }

    @JavascriptInterface
    fun heartBeat() {
        XLog.d(TAG, "heart beat bridgeListener:$bridgeListener")
        bridgeListener?.heartBeat(true)
    }

    @JavascriptInterface
    fun animationInteractionReady(params: String) {
        XLog.d(TAG, "animationInteractionReady $params loadType: $loadType")
        // With the default type of -1, the single-argument loadReady is used; any other value is
        // passed along with params.
        if (loadType == -1) {
            cocosInteractiveListener?.loadReady(params)
        } else {
            cocosInteractiveListener?.loadReady(params, loadType)
        }
    }

    @JavascriptInterface
    fun animationInteractionDone() {
        XLog.d(TAG, "animationInteractionDone")
        // This no-argument overload serves JavaScript calls made without a parameter and reports
        // finish with null.
        this.cocosInteractiveListener?.cocosFinish(null)
    }

    @JavascriptInterface
    fun animationInteractionDone(params: String) {
        XLog.d(TAG, "animationInteractionDone")
        this.cocosInteractiveListener?.cocosFinish(params)
    }

    @JavascriptInterface
    fun getResourceDataDone() {
        XLog.d(TAG, "getResourceDataDone loadType:${loadType}")
        // This signals the same readiness as animationInteractionReady, but with no parameters.
        if (loadType == -1) {
            cocosInteractiveListener?.loadReady(null)
        } else {
            cocosInteractiveListener?.loadReady(null, loadType)
        }
    }
}
