/*
 * Calls the native delegates behind the RN pages directly, passing JavaOnlyMap and JavaOnlyArray
 * arguments shaped like the ones the JS side sends. Results are read back through the Callbacks,
 * from the config and auth singletons, from CommonBusEvents collected on the default EventBus,
 * from intents started on the app or an activity, and from files written under the app's
 * directories. LoginHost.prepare readies the app before each test, and the rn area of LoginHost's
 * backend serves the download URLs.
 */
package com.baijiahulian.maodou.rnlib.module

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.baijiahulian.maodou.course.MemoryActivity
import com.baijiahulian.maodou.extend.ui.ExtendLearnMainActivity
import com.baijiahulian.maodou.login.LoginHost
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.ixtavan.ei.common.config.BgmStateManager
import com.ixtavan.ei.common.http.CommonParams
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.ei.user.AuthManager
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.RnArea
import java.io.File
import java.util.zip.ZipFile

/** The RN pages' native side, called with the arguments the JS side sends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RNBridgeTest {
    private lateinit var app: Application
    /**
     * A getter, so each use asks the backend for its area again.
     */
    private val rn: RnArea get() = LoginHost.backend.area()

    /**
     * Collects the type of each CommonBusEvent posted while it is registered. The tests register
     * it only around a single call, so the list holds only that call's events.
     */
    class BusEvents {
        val types = mutableListOf<Int>()

        // Subscribe's default thread mode delivers on the posting thread, so the types are
        // recorded before the delegate call returns.
        @Subscribe
        fun on(event: CommonBusEvent) {
            types += event.type
        }
    }

    @Before
    fun setUp() {
        app = LoginHost.prepare()
    }

    @Test
    fun settingsMusicAndLogSwitchesAreStoredAndReportedBack() {
        // A state of false stores 2 in BgmStateManager, and getAppInfo below reports it as
        // bgmState false.
        BgMusicDelegate().changeBgmState(JavaOnlyMap.of("state", false), null)
        assertEquals(2, BgmStateManager.instance.bgmState)
        // A state of true is stored as a log flag of 1.
        ParentCenterDelegate().changeLogState(JavaOnlyMap.of("state", true))
        assertEquals(1, ConfigManager.instance.getUserOpenLogFlag())

        var info: String? = null
        // The Callback receives the JS arguments as an array; the first one is the app info as a
        // JSON string.
        ParentCenterDelegate().getAppInfo(Callback { info = it[0] as String })
        val json = JSONObject(info!!)
        assertEquals(false, json.getBoolean("bgmState"))
        assertEquals(1, json.getInt("logState"))
        assertEquals(CommonParams.appVer, json.getString("newVerStr"))

        // Flipping both switches back checks that each one works in both directions.
        BgMusicDelegate().changeBgmState(JavaOnlyMap.of("state", true), null)
        ParentCenterDelegate().changeLogState(JavaOnlyMap.of("state", false))
        ParentCenterDelegate().getAppInfo(Callback { info = it[0] as String })
        assertEquals(true, JSONObject(info!!).getBoolean("bgmState"))
        assertEquals(0, JSONObject(info!!).getInt("logState"))
    }

    @Test
    fun userSavedByTheParentCentreIsTheSignedInUserAndIsReadBack() {
        val bus = BusEvents()
        EventBus.getDefault().register(bus)
        // userId is sent as the double 1234567.0, as a JS number arrives, and is kept as the
        // string "1234567".
        ParentCenterDelegate().saveUserInfo(
            JavaOnlyMap.of(
                "nickNameReal", "", "id", 7, "uid", "u7", "userId", 1234567.0, "userLevel", 1,
                "openId", "", "unionId", "", "nickName", "小豆", "Gender", 1, "thirdSrc", 0,
                "avatarUrl", "a.png", "phone", "13800000009", "year", 2018, "month", 5, "stoneVal", 0,
                "utoken", "tok7", "firstLogin", 0, "city", "", "province", "", "country", "",
                "identity", 0, "userTag", 2, "courseUnlockNum", 0, "isVisitor", 0
            )
        )
        EventBus.getDefault().unregister(bus)
        // Saving the user posts exactly one CommonBusEvent, of type 1.
        assertEquals(listOf(1), bus.types)
        assertEquals("1234567", AuthManager.instance.userInfo?.userId)
        assertEquals("tok7", AuthManager.instance.userInfo?.token)

        var answer: String? = null
        ParentCenterDelegate().getUserInfo(Callback { answer = it[0] as String })
        val json = JSONObject(answer!!)
        assertEquals("u7", json.getString("uid"))
        assertEquals("小豆", json.getString("nickname"))
        assertEquals("13800000009", json.getString("phone"))

        ParentCenterDelegate().logOut()
        ParentCenterDelegate().getUserInfo(Callback { answer = it[0] as String })
        // After logOut, getUserInfo still answers, but with JSON that has no uid.
        assertTrue(!JSONObject(answer!!).has("uid"))
    }

    @Test
    fun navigationLevelSwitchRefreshesHomeAndTheMemoryGameAndExpansionOpen() {
        val bus = BusEvents()
        EventBus.getDefault().register(bus)
        // A level switch posts a single CommonBusEvent of type 1, the same type a saved user
        // posts.
        LevelDelegate().switchToCourseLevel(JavaOnlyMap.of("courseLevel", 2))
        EventBus.getDefault().unregister(bus)
        assertEquals(listOf(1), bus.types)

        MemoryDelegate().startChallenge(JavaOnlyMap.of("userType", 2))
        // The delegate starts the game through the application, so the intent is read from the
        // app's shadow.
        val game = shadowOf(app).nextStartedActivity
        assertEquals(MemoryActivity::class.java.name, game.component!!.className)
        // The default of 0 makes a missing userType extra fail the check.
        assertEquals(2, game.getIntExtra("userType", 0))

        ExpansionDelegate().goAppSection(
            JavaOnlyMap.of(
                "isExperiential", 1, "isEnable", 1, "resourceH5", "", "resourceMd5", "", "courseType", 2,
                "courseOrder", 1, "courseCover", "", "courseName", "静夜思", "courseId", 5, "weekCourseId", 2,
                "resourceVersion", 3, "resourceUrl", "", "courseTypeName", ""
            )
        )
        assertEquals(ExtendLearnMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun downloadCompanionAppPackageGoesToTheInstaller() {
        // The download needs a host activity, which it later finishes.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        DownloadDelegate().download(rn.packageUrl("com.gaotu.maodou.poetry"), "com.gaotu.maodou.poetry", activity, CompositeDisposable(), 1)

        // peek leaves the intent in place, so it can be taken on the next line.
        assertTrue(LoginHost.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is saved under the external cache as the package name with dots turned into
        // underscores, plus .apk.
        val apk = File(activity.externalCacheDir, "com_gaotu_maodou_poetry.apk")
        // The saved file is the archive the backend served, with its manifest entry holding just
        // the package line.
        ZipFile(apk).use { zip ->
            assertEquals("package=com.gaotu.maodou.poetry", zip.getInputStream(zip.getEntry("AndroidManifest.xml")).reader().readText())
        }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun downloadMemoryBundlesAreUnpackedAndAnUnknownCardFails() {
        var answer: String? = null
        // Both cards are requested in a single call, which answers once for the whole list.
        MemoryDelegate().startDownloadMemoryBundle(
            JavaOnlyArray.of(
                JavaOnlyMap.of("cardId", 101, "resourceUrl", rn.memoryBundleUrl(101)),
                JavaOnlyMap.of("cardId", 102, "resourceUrl", rn.memoryBundleUrl(102))
            ),
            Callback { answer = it[0] as String })
        assertTrue(LoginHost.runUntil { answer != null })
        assertEquals(1, JSONObject(answer!!).getInt("state"))
        // Each card is unpacked to files/memory/<cardId>/card_<cardId>, here
        // files/memory/102/card_102/card.json.
        assertTrue(File(app.filesDir, "memory/102/card_102/card.json").readText().contains("春晓"))

        // Cleared so that the wait below ends only on the second call's answer.
        answer = null
        MemoryDelegate().startDownloadMemoryBundle(
            JavaOnlyArray.of(JavaOnlyMap.of("cardId", 999, "resourceUrl", rn.memoryBundleUrl(999))),
            Callback { answer = it[0] as String })
        assertTrue(LoginHost.runUntil { answer != null })
        // One unknown card makes the whole call answer with a state of 0.
        assertEquals(0, JSONObject(answer!!).getInt("state"))
    }

    @Test
    fun anEmptyMemoryBundleListAnswersDone() {
        var answer: String? = null
        // An empty list still answers, with the same state 1 as a successful download.
        MemoryDelegate().startDownloadMemoryBundle(JavaOnlyArray(), Callback { answer = it[0] as String })
        assertTrue(LoginHost.runUntil { answer != null })
        assertEquals(1, JSONObject(answer!!).getInt("state"))
    }
}
