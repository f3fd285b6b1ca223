package com.baijiahulian.maodou.common_share.helper

import android.graphics.Bitmap
import com.baijiahulian.maodou.common_share.WeChatApiHolder
import com.baijiahulian.maodou.common_share.config.WXConfig
import com.bumptech.glide.Glide
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.utils.XLog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream

/**
 * Shares links to WeChat through the app's registered IWXAPI: a web page to a chat (scene 0) or
 * the moments (scene 1), or a page of the default mini program to a chat. The thumbnail is loaded
 * from its URL first; a share goes out without one when it can't be loaded. isSharing tells the
 * screen that started a share, when the user comes back, that it went out.
 */
object ShareHelper {
    private const val TAG = "ShareHelper"
    private const val WEB_THUMB_LIMIT = 32 * 1024
    private const val MINI_PROGRAM_THUMB_LIMIT = 128 * 1024

    var isSharing = false

    fun share(scene: Int, link: String, imageUrl: String, title: String, desc: String) {
        val message = WXMediaMessage(WXWebpageObject(link)).apply {
            this.title = title
            description = desc
        }
        send(message, imageUrl, 150, WEB_THUMB_LIMIT, "webpage",
            if (scene == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession)
    }

    fun shareMiniProgram(title: String, desc: String, imageUrl: String, path: String) {
        val program = WXMiniProgramObject().apply {
            // Opened instead of the mini program by WeChat versions without mini programs
            webpageUrl = BackendEnv.instance.apiUrl
            userName = WXConfig.defaultUserName
            this.path = path
            miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        }
        val message = WXMediaMessage(program).apply {
            this.title = title
            description = desc
        }
        send(message, imageUrl, 500, MINI_PROGRAM_THUMB_LIMIT, "miniProgram", SendMessageToWX.Req.WXSceneSession)
    }

    private fun send(message: WXMediaMessage, imageUrl: String, size: Int, limit: Int, type: String, scene: Int) {
        Observable.fromCallable { thumb(imageUrl, size, limit) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { thumb ->
                if (thumb.isNotEmpty()) {
                    message.thumbData = thumb
                }
                val request = SendMessageToWX.Req().apply {
                    transaction = type + System.currentTimeMillis()
                    this.message = message
                    this.scene = scene
                }
                isSharing = WeChatApiHolder.api?.sendReq(request) == true
                XLog.d(TAG, "share $type to scene $scene: $isSharing")
            }
    }

    /** The picture at [imageUrl] as a JPEG of at most [size] px a side, or nothing. */
    private fun thumb(imageUrl: String, size: Int, limit: Int): ByteArray {
        val context = WeChatApiHolder.application ?: return ByteArray(0)
        if (imageUrl.isEmpty()) return ByteArray(0)
        return try {
            val bitmap = Glide.with(context).asBitmap().load(imageUrl).submit(size, size).get()
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            out.toByteArray().takeIf { it.size <= limit } ?: ByteArray(0)
        } catch (e: Exception) {
            XLog.w(TAG, "no thumbnail from $imageUrl: ${e.message}")
            ByteArray(0)
        }
    }
}
