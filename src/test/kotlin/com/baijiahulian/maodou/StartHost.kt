package com.baijiahulian.maodou

import android.app.Application
import android.provider.Settings
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer

/**
 * What the host gives the program before it starts, for the tests and the start command: the
 * backend stand-in (one per JVM, so the app's cached HTTP clients stay valid), the settings that
 * point the app at it, and a device id (Robolectric has none).
 */
object StartHost {
    val backend: BackendServer by lazy { BackendServer().start() }

    fun prepare(app: Application) {
        // A device answers the id from both tables (System forwards it to Secure); Robolectric keeps
        // them apart.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        System.setProperty("maodou.apiUrl", backend.url)
        BackendEnv.instance.apiUrl = backend.url
        RetrofitClient.instance.reset()
        ARouter.getLostPaths().clear()
    }

    /** Runs the main looper until [done] holds, letting background work (HTTP, player) go on. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
