package com.baijiahulian.maodou.common_share.helper

import android.graphics.Bitmap
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

/**
 * Shares a picture to WeChat through the app's registered IWXAPI: scene 0 a chat, 1 the moments.
 * hasShared tells the screen that started a share that it went out.
 */
object ImageShareHelper {
    var hasShared = false

    fun shareImage(scene: Int, bitmap: Bitmap): Boolean {
        val message = WXMediaMessage(WXImageObject(bitmap))
        val request = SendMessageToWX.Req().apply {
            transaction = "img" + System.currentTimeMillis()
            this.message = message
            this.scene = if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        }
        hasShared = WeChatApiHolder.api?.sendReq(request) == true
        return hasShared
    }
}
