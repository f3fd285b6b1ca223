/*
 * Holds a fixed list of handler objects and registers each with a JSBridgeWebView under the name
 * in its JsBridgeEvent annotation. A call from the page is forwarded to that handler's
 * registerHandler together with the activity, this bridge and the callback. The bridge also
 * remembers which handler started an activity for result, keyed by request code, and routes
 * onActivityResult back to it. init fills the list at construction, and release clears only the
 * pending result entries.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.content.Intent
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import java.util.concurrent.ConcurrentHashMap

class JsBridge private constructor() {

    companion object {
        const val TAG = "JsBridge"

        /**
         * Each call builds a new instance with its own handler list and pending-result map.
         */
        fun getDefault() = JsBridge()
    }

    private val jockeyEvents = mutableListOf<Any>()

    fun registerJsBridgeEvents(
        baseActivity: AthenaWebViewActivity,
        jsBridgeWebView: JSBridgeWebView,
    ) {
        jockeyEvents.forEach { event ->
            try {
                // A handler without the annotation gives a null eventName, which is still passed
                // to registerHandler.
                val jsBridgeEvent = event.javaClass.getAnnotation(JsBridgeEvent::class.java) as? JsBridgeEvent
                val eventName = jsBridgeEvent?.value
                XLog.info("JsBridge", "registerJsBridgeEvents: event=$eventName")
                jsBridgeWebView.registerHandler(eventName,
                    object : JSBridgeWebView.WVJBHandler<Any, Any> {
                        override fun handle(data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?) {
                            XLog.debug("JsBridge", "handleEvent=${event.javaClass}, data=${data}")
                            // Entries that do not implement IRegisterHandler are registered but do
                            // nothing when called.
                            if (event is IRegisterHandler) {
                                event.registerHandler(baseActivity, this@JsBridge, jsBridgeWebView, data, callback)
                            }
                        }
                    })
            } catch (e: Exception) {
                // An exception skips only that handler; the remaining ones are still registered.
                XLog.warn("JsBridge", "registerJsBridgeEvents：exception=${e.message}")
                e.printStackTrace()
            }
        }
    }

    init {
        jockeyEvents.add(HandleBackEventByH5JsBridgeEvent())
        jockeyEvents.add(CommonJsBridgeEvent())
        jockeyEvents.add(PageJsBridgeEvent())
        jockeyEvents.add(CheckIndicatePrivilegeJsBridgeEvent())
        jockeyEvents.add(AppJsBridgeEvent())
    }

    private var mForResultEvents = ConcurrentHashMap<Int, IRegisterHandler>()

    fun startForResult(
        athenaWebViewActivity: AthenaWebViewActivity,
        intent: Intent,
        requestCode: Int,
        jockeyEvent: IRegisterHandler,
    ) {
        // A second startForResult with the same request code replaces the earlier handler.
        mForResultEvents[requestCode] = jockeyEvent
        athenaWebViewActivity.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // remove delivers each result at most once; false tells the caller that this bridge did
        // not start that request code.
        val event = mForResultEvents.remove(requestCode)
        if (event != null) {
            event.onActivityResult(requestCode, resultCode, data)
            return true
        }
        return false
    }

    fun release() {
        mForResultEvents.clear()
    }
}
