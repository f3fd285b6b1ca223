/*
 * Downloads every card's zip at the same time and reports one combined result to the RN callback.
 * Each download is its own subscription in the shared CompositeDisposable. A pending counter
 * decides when success is reported, and a failed flag keeps a failure from being reported twice.
 * startChallenge routes to the memory activity. closeMemory and onBackPressed dispose any
 * downloads still running.
 */
package com.baijiahulian.maodou.rnlib.module

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.rx.RetryOnError
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.download.DownloadUtil
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import org.json.JSONObject
import java.io.File

/**
 * The RN memory page's side on the native part: fetches the cards' bundles, then opens the
 * challenge, as the memory walkthrough does for white-list users.
 */
class MemoryDelegate {
    private val disposable = CompositeDisposable()

    /**
     * Downloads and unpacks each card's bundle (`resourceUrl`) under files/memory; the callback
     * gets {"state":1} once every card is there, {"state":0} at the first that fails.
     */
    @ReactMethod
    fun startDownloadMemoryBundle(array: ReadableArray, callback: Callback) {
        // An empty list counts as success straight away, with nothing downloaded.
        if (array.size() == 0) {
            XLog.d(TAG, "记忆卡片列表为空")
            callback.invoke(JSONObject().put("state", 1).toString())
            return
        }
        val memoryDir = File(AppConfig.getContext().filesDir, "memory")
        // Each completed download counts this down. Success is reported only when it reaches 0
        // with no failure, so with 3 cards the report comes after the third completes.
        var pending = array.size()
        var failed = false
        for (i in 0 until array.size()) {
            val card = array.getMap(i)
            val resourceUrl = if (card.hasKey("resourceUrl")) card.getString("resourceUrl").orEmpty() else ""
            // A card without a resourceUrl fails the whole batch. Downloads already started for
            // earlier cards are disposed, state 0 is reported, and the later cards are never
            // looked at.
            if (resourceUrl.isEmpty()) {
                XLog.d(TAG, "resourceUrl为空，直接报错")
                failed = true
                disposable.clear()
                callback.invoke(JSONObject().put("state", 0).toString())
                return
            }
            // The zip is named after the URL's last segment. For example, .../a/card1.zip is saved
            // as files/memory/card1.zip and unpacked into files/memory/card1.
            val zipPath = File(memoryDir, resourceUrl.substringAfterLast("/")).absolutePath
            // retryWhen with RetryOnError(20) re-subscribes the download on errors before any
            // error reaches the subscriber.
            DownloadUtil.download(resourceUrl, zipPath).retryWhen(RetryOnError(20))
                .doOnComplete {
                    val zip = File(zipPath)
                    // Unpacking and deleting happen in doOnComplete, so the completion handler
                    // below runs only after both are done.
                    ZipUtils.unzip(zip, zipPath.replace(".zip", ""))
                    zip.delete()
                }
                .ioToMain()
                .subscribe({}, {
                    XLog.d(TAG, "download error ${it.message}")
                    // Only the first error reports; clear then disposes the downloads that are
                    // still running.
                    if (!failed) {
                        failed = true
                        disposable.clear()
                        callback.invoke(JSONObject().put("state", 0).toString())
                    }
                }, {
                    pending--
                    if (pending == 0 && !failed) {
                        callback.invoke(JSONObject().put("state", 1).toString())
                    }
                }).addTo(disposable)
        }
    }

    @ReactMethod
    fun startChallenge(objectP: ReadableMap) {
        // userType defaults to 1 when the RN side leaves it out.
        val userType = if (objectP.hasKey("userType")) objectP.getInt("userType") else 1
        ARouter.getInstance().build("/memory/MemoryActivity")
            .withInt("userType", userType)
            .navigation()
    }

    /** The RN page is closing: downloads still running are dropped. */
    fun closeMemory() {
        disposable.clear()
    }

    fun onBackPressed() {
        disposable.clear()
    }

    companion object {
        const val TAG = "MemoryDelegate"
    }
}
