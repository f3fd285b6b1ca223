package com.baijiahulian.maodou.login

import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import com.baijiahulian.maodou.R
import stubs.server.BackendServer
import stubs.server.LoginArea
import stubs.server.WeChatArea
import java.time.Duration

/**
 * What the host gives the login screens in a test: the backend stand-in (one per JVM), the
 * settings that point the app at it (API host, the SMS login's AES key), what the application
 * sets up at start, and a device id.
 */
object LoginHost {
    const val AES_KEY = "login-test-key16"

    val backend: BackendServer by lazy { BackendServer().start() }
    val login: LoginArea get() = backend.area()
    val wechat: WeChatArea get() = backend.area()

    fun prepare(): Application {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        System.setProperty("maodou.apiUrl", backend.url)
        System.setProperty("maodou.aesKey", AES_KEY)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
        ARouter.getLostPaths().clear()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // the app's singletons outlive a test: each test starts with nobody signed in
        AuthManager.instance.logoutOnly()
        ConfigManager.instance.setVisitor(UserInfo())
        AppConfigManager.openVisitor = false
        return app
    }

    /** The text of the last toast the app showed (its own toast view). */
    fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString()

    /** The class of the activity the app started last, from any context (the route's target a screen went on to). */
    fun lastStarted(): String? =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedActivity()?.component?.className

    /** Runs the main looper until [done] holds, letting the HTTP calls go on. */
    fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
