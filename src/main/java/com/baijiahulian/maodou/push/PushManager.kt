/*
 * Registers the device with the XG push SDK, only from the main process, and turns on the vendor
 * push channels. Once registration succeeds, it binds the user id both in the SDK and on the
 * server through BindRepo. init must run first, because the other methods read the lateinit
 * context. registered is set only in the registration callback, so unbindAccount does nothing
 * until then. One shared instance is exposed through the companion.
 */
package com.baijiahulian.maodou.push

import android.content.Context
import android.util.Log
import com.ixtavan.ei.common.utils.XLog
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

class PushManager {

    private val bindRepo by lazy { BindRepo() }
    private lateinit var context: Context
    private var registered = false

    companion object {
        val instance by lazy { PushManager() }
    }

    fun init(appContext: Context, uid: String) {
        // Other processes return here, which leaves context unset and registered false.
        if (!isOnMainProcess(appContext)) {
            return
        }

        this.context = appContext

        XGPushConfig.Build(appContext)
            .setLogLevel(Log.INFO)
        XGPushConfig.enableDebug(appContext, false)

        enableOtherPush()
        XGPushManager.registerPush(appContext, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                XLog.d("PushManager", "register success\uff0ctoken: $data")
                // This is set before binding, so a later unbindAccount is allowed to proceed.
                registered = true
                bindAccount(uid)
            }

            override fun onFail(data: Any?, errorCode: Int, msg: String?) {
                XLog.d(
                    "PushManager",
                    "onFail() called with: data = $data, errorCode = $errorCode, msg = $msg"
                )
            }
        })
    }

    private fun enableOtherPush() {
        XGPushConfig.setMiPushAppId(context, "YOUR_MI_PUSH_APP_ID")
        XGPushConfig.setMiPushAppKey(context, "YOUR_MI_PUSH_APP_KEY")
        XGPushConfig.setMzPushAppId(context, "YOUR_MZ_PUSH_APP_ID")
        XGPushConfig.setMzPushAppKey(context, "YOUR_MZ_PUSH_APP_KEY")
        XGPushConfig.setOppoPushAppId(context, "YOUR_OPPO_PUSH_APP_ID")
        XGPushConfig.setOppoPushAppKey(context, "YOUR_OPPO_PUSH_APP_KEY")
        XGPushConfig.enableOtherPush(context, true)
    }

    /**
     * A null or blank uid is skipped. Otherwise the account is upserted in the SDK, and, whatever
     * that callback reports, a bind request with action 1 and the current token goes to the
     * server.
     */
    private fun bindAccount(uid: String?) {
        if (uid.isNullOrBlank()) {
            return
        }

        XLog.d("PushManager", "bindAccount() called with: uid = ${uid}")
        XGPushManager.upsertAccounts(
            context,
            listOf(XGPushManager.AccountInfo(0, uid)),
            object : XGIOperateCallback {
                override fun onSuccess(data: Any?, flag: Int) {
                    XLog.d(
                        "PushManager",
                        "bindAccount onSuccess() called with: data = $data, flag = $flag"
                    )
                }

                override fun onFail(data: Any?, errorCode: Int, msg: String?) {
                    XLog.d(
                        "PushManager",
                        "bindAccount onFail() called with: data = $data, errorCode = $errorCode, msg = $msg"
                    )
                }
            })
        bindRepo.requestBindAction(uid, getToken(), 1)
    }

    fun unbindAccount(uid: String) {
        XLog.d("PushManager", "unbind called, registered = ${registered}")
        if (!registered) {
            return
        }
        XGPushManager.clearAccounts(context)
        // Action 2 is not retried by BindRepo if it fails.
        bindRepo.requestBindAction(uid, getToken(), 2)
    }

    private fun getToken(): String {
        return XGPushConfig.getToken(context)
    }

}
