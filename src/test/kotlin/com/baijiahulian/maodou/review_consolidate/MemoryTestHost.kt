package com.baijiahulian.maodou.review_consolidate

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.MemoryArea
import java.time.Duration

/**
 * What the memory review tests share: the application as MainApplication sets it up, a signed-in
 * user and the backend stand-in (one per JVM) with its memory area.
 */
object MemoryTestHost {
    val backend: BackendServer by lazy { BackendServer().start() }

    val memory: MemoryArea
        get() = backend.area()

    lateinit var app: Application

    fun setUp(uid: String) {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        ARouter.init(app)
        BackendEnv.instance.apiUrl = backend.url
        // the app's common parameters (uid, device, sign) on every request, as MainApplication adds them
        if (AppConfig.interceptors.none { it is ApiInterceptor }) AppConfig.addInterceptor(ApiInterceptor())
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = uid, userId = uid)
    }

    /** Runs the main looper (and the clock) until [what] gives a value. */
    fun <T> waitFor(timeoutMs: Long = 20_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            what()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }
}
