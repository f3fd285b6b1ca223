package com.tencent.smtt.sdk

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The X5 SDK (tbssdk, the real package) under the tests: it would download its core and settings
 * from its public hosts, so here it is never initialised against them. Starting the X5
 * environment answers at once that no X5 core is there, and every X5 WebView runs on the system
 * WebView, as the SDK does on a device without the core. Named in robolectric.properties.
 */
@Implements(QbSdk::class)
class ShadowQbSdk {
    companion object {
        @JvmStatic
        @Implementation
        fun initX5Environment(context: Context, callback: QbSdk.PreInitCallback?) {
            callback?.onCoreInitFinished()
            callback?.onViewInitFinished(false)
        }

        @JvmStatic
        @Implementation
        fun getIsSysWebViewForcedByOuter(): Boolean = true
    }
}
