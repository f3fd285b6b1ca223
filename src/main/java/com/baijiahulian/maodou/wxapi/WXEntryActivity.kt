package com.baijiahulian.maodou.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.ui.LoginActivity
import com.baijiahulian.maodou.ui.TermsActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * The screen WeChat opens to answer the app's requests (sign-in, share): the intent goes to the
 * app's registered IWXAPI, and the screen closes once the request or answer is handled. A sign-in's
 * auth code goes to the login screen that asked for it (the WeChat login page over the terms page).
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (WeChatApiHolder.api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatApiHolder.api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val bus = EventBus.getDefault()
            bus.post(if (bus.hasSubscriberForEvent(LoginActivity.MessageEvent::class.java)) LoginActivity.MessageEvent(resp.code)
                else TermsActivity.MessageEvent(resp.code))
        }
        finish()
    }
}
