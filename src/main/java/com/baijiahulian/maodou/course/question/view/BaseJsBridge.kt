/*
 * Methods exposed to WebView JavaScript through @JavascriptInterface, which log calls, forward
 * report messages to ReportUtils and control audio through MediaUtil. The class is open, and
 * subclasses may override loadFinished.
 */
package com.baijiahulian.maodou.course.question.view

import android.webkit.JavascriptInterface
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.utils.MediaUtil
import org.json.JSONObject

open class BaseJsBridge {
    companion object {
        const val TAG = "BaseJsBridge"
    }

    @JavascriptInterface
    open fun loadFinished() {
        XLog.debug(TAG, "loadFinished is called")
    }

    @JavascriptInterface
    fun logNative(data: String) {
        XLog.debug(TAG, "logNative is called data:$data")
    }

    @JavascriptInterface
    fun logNative(data: HashMap<String, Any>) {

        XLog.debug(TAG, "logNative map is called data:$data")
    }

    @JavascriptInterface
    fun mLogReport(params: String) {
        XLog.debug(TAG, "mLogReport msg $params")
        // JSONObject throws JSONException on malformed input, and optString yields an empty string
        // for missing keys.
        val jsonObject = JSONObject(params)
        val msg = jsonObject.optString("msg")
        val params = jsonObject.optString("params")
        val map = HashMap<String, Any>()
        // The inner params string is reported under the key "respone".
        map["respone"] = params
        ReportUtils.reportWithSelfServer("main_process", msg, map)
    }

    @JavascriptInterface
    fun destroyAudio(){
        XLog.debug(TAG,"destroyAudio is called")
        MediaUtil.releasePlayer()
    }

    @JavascriptInterface
    fun playAudio(data:String){
        XLog.debug(TAG,"playAudio is called data:${data}")
        // Returns before parsing, because JSONObject cannot parse an empty string.
        if (data.isEmpty()) return
        val jsonObject = JSONObject(data)
        val voiceUrl = jsonObject.optString("voiceUrl")
        if (data.isNotEmpty()){
            // A missing voiceUrl gives an empty string, so nothing plays.
            if (!voiceUrl.isNullOrEmpty()){
                MediaUtil.playMp3(voiceUrl, 2)
            }
        }
    }
}
