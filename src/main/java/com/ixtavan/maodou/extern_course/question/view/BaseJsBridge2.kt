/*
 * Exposes Android methods to JavaScript in a WebView through @JavascriptInterface, so a page can
 * log messages and control audio. Logging calls only write to XLog. playAudio reads a JSON string
 * and hands its "voiceUrl" to MediaUtil, and destroyAudio releases MediaUtil's player. loadFinish
 * is open so a subclass can add behaviour to it.
 */
package com.ixtavan.maodou.extern_course.question.view

import android.webkit.JavascriptInterface
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.utils.MediaUtil
import org.json.JSONObject

open class BaseJsBridge2 {

    companion object {
        const val TAG = "BaseJsBridge"
    }

    /**
     * The base version only logs; subclasses override it to run their own code when the page calls
     * it.
     */
    @JavascriptInterface
    open fun loadFinish() {
        XLog.debug("BaseJsBridge", "loadFinished is called")
    }

    /**
     * describe:用于接收h5打印信息，便于查问题
     */
    @JavascriptInterface
    fun logNative(data: String) {
        XLog.debug("BaseJsBridge", "logNative is called data:$data")
    }

    @JavascriptInterface
    fun logNative(data: HashMap<String, Any>) {
        XLog.debug("BaseJsBridge", "logNative map is called data:$data")
    }

    @JavascriptInterface
    fun mLogReport(params: String) {
        XLog.debug("BaseJsBridge", "mLogReport msg $params")
        // Malformed JSON makes the JSONObject constructor throw JSONException, which leaves this
        // bridge call.
        val paramsJson = JSONObject(params)
        val msg = paramsJson.optString("msg")
        val params_ = paramsJson.optString("params")
    }

    /**
     * describe:销毁音频
     */
    @JavascriptInterface
    fun destroyAudio() {
        XLog.debug("BaseJsBridge", "destroyAudio is called")
        MediaUtil.releasePlayer()
    }

    /**
     * describe:播放音频
     */
    @JavascriptInterface
    fun playAudio(data: String) {
        XLog.debug("BaseJsBridge", "playAudio is called data:$data")
        // Returns on an empty string before parsing, because JSONObject("") would throw.
        if (data.isEmpty()) return
        val playAudioJson = JSONObject(data)
        val url = playAudioJson.optString("voiceUrl")
        if (data.isNotEmpty()) {
            // optString gives "" when "voiceUrl" is missing, so a message without a URL plays
            // nothing.
            if (url.isNotEmpty()) {
                MediaUtil.playMp3(url, 2)
            }
        }
    }
}
