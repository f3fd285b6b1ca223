package com.baijiahulian.maodou.wxapi

import android.app.Activity
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.ui.WebViewActivity

/**
 * Opens a link meant for WeChat, such as the page to add the class teacher: in WeChat's customer
 * service when WeChat is installed, else in the app's web view, where the page shows its QR code.
 */
object WxShareLauncher {

    fun openUrl(url: String?, act: Activity) {
        if (url.isNullOrBlank()) return
        if (WeChatApiHolder.api?.isWXAppInstalled == true) {
            WXSkip.skipToWeChatCustomerService(url)
        } else {
            act.startActivity(WebViewActivity.getIntent(act, url))
        }
    }
}
