package com.baijiahulian.maodou.common_share

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.baijiahulian.maodou.common_share.b.ShareChannel
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The WeChat app as the tests see it: a com.tencent.mm package signed as the WeChat SDK checks, and
 * the SDK's provider in it, which keeps what the app asked (mini programs, customer service chats).
 * Messages to WeChat go out as Intents, which Robolectric records.
 */
object WechatStandIn {
    /** What the app asked the provider: the request (the URI's last segment) and its arguments. */
    val asked = CopyOnWriteArrayList<Pair<String, List<String>>>()

    fun install(app: Application) {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000F00) }
            }
        })
        Robolectric.setupContentProvider(Provider::class.java, "com.tencent.mm.sdk.comm.provider")
    }

    /** The app registers with WeChat at start (InitManager.regToWx). */
    fun register(app: Application) {
        WeChatApiHolder.init(app)
        WeChatApiHolder.setWxApi(WXAPIFactory.createWXAPI(app, ShareChannel.WX.appId, true).apply {
            registerApp(ShareChannel.WX.appId)
        })
    }

    /** Runs the main looper until a message to WeChat goes out, and reads it back as WeChat would. */
    fun awaitMessage(app: Application): SendMessageToWX.Req? {
        if (!runUntil { shadowOf(app).peekNextStartedActivity()?.component?.packageName == "com.tencent.mm" }) return null
        val intent = shadowOf(app).nextStartedActivity
        return SendMessageToWX.Req().apply { fromBundle(intent.extras) }
    }

    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    class Provider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
            asked += (uri.lastPathSegment ?: "") to (selectionArgs?.toList() ?: emptyList())
            return null
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }
}
