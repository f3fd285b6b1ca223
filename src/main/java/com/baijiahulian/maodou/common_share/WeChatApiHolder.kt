package com.baijiahulian.maodou.common_share

import android.app.Application
import com.tencent.mm.opensdk.openapi.IWXAPI

/**
 * Holds what the share module needs for WeChat: the application, and the IWXAPI once the app has
 * registered with WeChat.
 */
class WeChatApiHolder {
    companion object {
        var application: Application? = null
            private set

        var api: IWXAPI? = null
            private set

        fun init(app: Application) {
            application = app
        }

        fun setWxApi(wxApi: IWXAPI?) {
            api = wxApi
        }
    }
}
