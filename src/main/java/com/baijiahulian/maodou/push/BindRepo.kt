/*
 * Sends push-token bind or unbind requests to the server through BindApi and schedules repeat
 * attempts for failed bind requests on the main thread. requestBindAction and retry call each
 * other and share the retryIndex counter.
 */
package com.baijiahulian.maodou.push

import android.os.Handler
import android.os.Looper
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog

internal class BindRepo {

    private var retryIndex = 0
    private val retryDelayInSeconds =
        listOf(10, 30, 60)
    private val api by lazy { RetrofitClient.instance.createService(BindApi::class.java) }

    fun requestBindAction(uid: String, token: String, action: Int) {
        api.bind(uid, CommonParams.did, token, action)
            .ioToMain()
            .subscribe({
                // A non-"0" code is treated like a network error and leads to a retry.
                if (it.code == "0") {
                    XLog.d("PushManager", "requestBindAction success")
                } else {
                    retry(uid, token, action)
                }
            }, {
                XLog.w("PushManager", "requestBindAction fail: \n ${it.stackTraceToString()}")
                retry(uid, token, action)
            })
    }

    private fun retry(uid: String, token: String, action: Int) {
        // unbind requests are not retried
        if (action == 2) {
            return
        }

        // retryIndex counts across every request made by this instance, so at most three retries
        // ever happen: after 10 s, then 30 s, then 60 s.
        val delayInSeconds = retryDelayInSeconds.getOrNull(retryIndex++) ?: return
        Handler(Looper.getMainLooper()).postDelayed({
            XLog.d("PushManager", "retry requestBindAction")
            requestBindAction(uid, token, action)
        }, delayInSeconds * 1000L)
    }
}
