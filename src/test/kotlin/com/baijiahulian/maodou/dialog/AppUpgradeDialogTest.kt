/*
 * Drives HomeActivity against one class-wide BackendServer whose HomeArea serves the
 * latest-version record, checking that a higher versionCode brings up the upgrade dialog, whose
 * confirm button downloads the apk and starts an ACTION_VIEW install intent, while an equal one
 * shows nothing. setUp must run before the home opens: it fixes the device id, points AppConfig,
 * the API URL and Retrofit at the backend, keeps exactly one ApiInterceptor, signs in user 7,
 * starts MMKV and ARouter, grants permissions and binds BgMusicService. Asynchronous results are
 * awaited with waitFor, which idles the main looper between polls.
 */
package com.baijiahulian.maodou.dialog

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.home.HomeActivity
import com.baijiahulian.maodou.ui.BgMusicService
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.HomeArea
import java.io.File

/**
 * The upgrade check of the home: a newer version on the server brings up the upgrade dialog
 * (/dialog/AppUpgradeDialogFragment) with its title and text; upgrading downloads the apk (there is
 * no app market here) and hands it to the installer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpgradeDialogTest {
    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // drop(1) keeps the first ApiInterceptor and removes the rest; with the next step the list
        // ends with exactly one.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // the common parameters (the app's version among them) that MainApplication's interceptor adds
        if (AppConfig.interceptors.none { it is ApiInterceptor }) AppConfig.addInterceptor(ApiInterceptor())
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        MMKV.initialize(app)
        ARouter.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers the started service's binder for its component, so a bindService to
        // BgMusicService from the home is answered with this instance.
        val music = Robolectric.setupService(BgMusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgMusicService::class.java), music.onBind(null))
    }

    /**
     * Polls every 20 ms, idling the main looper first so posted work runs, and returns the first
     * non-null value; after 15 s it fails with an AssertionError.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun offer(versionCode: Int) {
        val area = backend.area<HomeArea>()
        // Copies the area's current record through its JSON text and overrides only version, name,
        // title and content, leaving any other fields as served.
        area.latestVersion = JSONObject(area.latestVersion.toString())
            .put("versionCode", versionCode).put("versionName", "6.0.0")
            .put("title", "毛豆新版本").put("content", "新增诗词电台|修复问题")
    }

    @Test
    fun aNewerVersionIsOfferedAndUpgradingDownloadsTheApkForTheInstaller() {
        // 60000 is above 52720, the code the second test treats as the latest, so this offer
        // counts as newer.
        offer(60000)
        val home = StartHost.open<HomeActivity>(app, ARouter.getInstance().build("/home/main")).setup().get()
        val dialog = waitFor { home.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment") as MaodouAppUpgradeDialogFragment? }
        val view = waitFor { dialog.view }
        assertEquals("毛豆新版本", view.findViewById<TextView>(R.id.titleTextView).text.toString())
        // The '|' in the served content becomes a line break in the tip text.
        assertEquals("新增诗词电台\n修复问题", view.findViewById<TextView>(R.id.tipTextView).text.toString())

        // the app may install packages; there is no market for the channel, so the apk is downloaded
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        view.findViewById<View>(R.id.confirmBtn).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.downloadProgressLayout).visibility)
        // nextStartedActivity consumes each started intent, so the poll skips non-install intents
        // until the ACTION_VIEW one arrives.
        val install = waitFor { shadowOf(home).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(backend.requests.any { it.path == "/apk/maodou-5.27.20.apk" })
        assertEquals("maodou 6.0.0", File(app.filesDir, "app/app.apk").readText())
        // not a forced upgrade: the dialog is gone once the installer has the apk
        waitFor { home.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment").let { if (it == null) true else null } }
    }

    @Test
    fun theLatestVersionIsOfferedNothing() {
        offer(52720)
        // Counts config requests before the home opens, so the wait below looks for a request made
        // by this home and not an earlier one.
        val asked = backend.requests.count { it.path.endsWith("config/appConfig") }
        val home = StartHost.open<HomeActivity>(app, ARouter.getInstance().build("/home/main")).setup().get()
        waitFor { (backend.requests.count { it.path.endsWith("config/appConfig") } > asked).takeIf { it } }
        // A short pause and a last idle give the config reply time to be handled, so any dialog it
        // opened would be in the manager before the check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("AppUpgradeDialogFragment"))
    }
}
