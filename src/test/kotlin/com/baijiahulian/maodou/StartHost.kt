package com.baijiahulian.maodou

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.dialog.PrivateProtocolDialogFragment
import com.baijiahulian.maodou.login.LoginHost
import com.baijiahulian.maodou.ui.SplashActivity
import com.baijiahulian.maodou.utils.InitManager
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendServer
import stubs.server.HubbleServer

/**
 * What the host gives the program before it starts, for the tests and the start command: the
 * backend stand-in (one per JVM, so the app's cached HTTP clients stay valid), the settings that
 * point the app at it (its host, the statistics server, the AES key), and a device id (Robolectric
 * has none).
 */
object StartHost {
    val backend: BackendServer by lazy { BackendServer().start() }
    val hubble: HubbleServer by lazy { HubbleServer(HUBBLE_KEY).start() }
    private const val HUBBLE_KEY = "0123456789abcdef"

    fun prepare(app: Application) {
        // A device answers the id from both tables (System forwards it to Secure); Robolectric keeps
        // them apart.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        System.setProperty("maodou.apiUrl", backend.url)
        System.setProperty("maodou.hubbleUrl", hubble.url)
        System.setProperty("maodou.hubbleKey", HUBBLE_KEY)
        System.setProperty("maodou.aesKey", LoginHost.AES_KEY)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.getLostPaths().clear()
    }

    /**
     * The app's start once the privacy policy is agreed (as SplashActivity does after the consent):
     * InitManager sets the SDKs up, the speech evaluator with the id of the setting maodou.speechAppId.
     */
    fun startAfterConsent(app: Application, speechAppId: String) {
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        System.setProperty("maodou.speechAppId", speechAppId)
        InitManager.app.init(app)
    }

    /**
     * Opens a screen as its caller does: [postcard] is the caller's route with its extras, ARouter
     * starts the route's activity, and the intent it started makes the screen.
     */
    fun <T : Activity> open(app: Application, postcard: Postcard): ActivityController<T> {
        postcard.navigation(app)
        val intent = shadowOf(app).nextStartedActivity ?: error("no route for ${postcard.path}")
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    /** Opens the splash as the launcher does. */
    fun launchSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    fun privacyDialog(splash: SplashActivity) = splash.supportFragmentManager
        .findFragmentByTag("PrivateProtocolDialogFragment") as PrivateProtocolDialogFragment?

    /** Taps a button of the privacy dialog; its buttons ignore a second tap within 500 ms. */
    fun tap(splash: SplashActivity, id: Int) {
        privacyDialog(splash)!!.requireView().findViewById<View>(id).performClick()
        Thread.sleep(510)
        runUntil(100) { false }
    }

    /**
     * The texts of the app's toasts (its own toast view) shown so far, in the order shown: a toast
     * posted from background work may come before or after another screen's toast.
     */
    fun shownToasts(app: Application): List<String> = shadowOf(app).shownToasts
        .mapNotNull { it.view?.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt)?.text?.toString() }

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
