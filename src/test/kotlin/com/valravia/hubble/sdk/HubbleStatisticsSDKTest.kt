/*
 * Drives the statistics SDK end to end under Robolectric against a local HubbleServer that keeps
 * the paths it is asked for and the events it gets. The SDK is pointed at the server's url and
 * key. UploadService's binder is handed to bindService behind a wrapper that is not local, so
 * calls are parcelled as between processes. The SDK's state is static, so only the first setUp
 * starts it and every later test reuses it, while setUp restores the server, the network, the
 * alive flag and the binder mapping. Tests fire events and poll the server with waitFor until they
 * show up.
 */
package com.valravia.hubble.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.valravia.hubble.sdk.api.UrlConstants
import com.valravia.hubble.sdk.mananger.DBManager
import com.valravia.hubble.sdk.mananger.ProcessManager
import com.valravia.hubble.sdk.model.AppInfo
import com.valravia.hubble.sdk.model.DevicePlatform
import com.valravia.hubble.sdk.model.EventType
import com.valravia.hubble.sdk.model.ReportMode
import com.valravia.hubble.sdk.service.UploadService
import com.valravia.hubble.sdk.utils.AESUtil
import com.valravia.hubble.sdk.utils.LoggerPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.server.HubbleServer
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HubbleStatisticsSDKTest {

    companion object {
        /**
         * The same key goes to the server and to AESUtil.setKey in start(), so both sides use one
         * AES key.
         */
        private const val KEY = "0123456789abcdef"
        /**
         * Lazy and held in the companion, so the server starts at the first setUp and serves every
         * test of the class.
         */
        private val server by lazy { HubbleServer(KEY).start() }
        /** UploadService's binder as the app process sees it; [alive] false plays a dead process. */
        private var remote: IBinder? = null
        /**
         * Written on the test thread and read through the wrapper's isBinderAlive on whatever
         * thread the SDK checks the binder from, hence volatile.
         */
        @Volatile
        private var alive = true
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // A test that set the server down may have stopped before setting it back.
        server.down = false
        // the device is on WiFi (the shadow's network resets after each test)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        alive = true
        // Robolectric gives each test a new Application, so the bindService mapping has to be set
        // again, while the SDK kept in statics is initialised only by the first test to run.
        if (!HubbleStatisticsSDK.isInited()) start() else register()
    }

    private fun register() = shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, UploadService::class.java), remote)

    /**
     * What the app's start does (InitManager), plus the host's part: binding UploadService gets
     * its binder. Robolectric creates no service on bind and runs one process, so the service is
     * built here and its binder handed over behind a wrapper that is not local, so that every call
     * is parcelled as between the two processes. The SDK lives in statics like a process, so it is
     * started once and the later tests use it.
     */
    private fun start() {
        UrlConstants.setApiHost(server.url)
        AESUtil.setKey(KEY)
        val intent = Intent(app, UploadService::class.java)
        val binder = Robolectric.buildService(UploadService::class.java, intent).create().get().onBind(intent)
        remote = object : IBinder by binder {
            override fun queryLocalInterface(descriptor: String): IInterface? = null
            // Lets a test make the upload process look dead without tearing down the service.
            override fun isBinderAlive() = alive
        }
        // Registered before initSDK, so a bind made during init already finds the binder.
        register()
        val appInfo = AppInfo().apply {
            // These values come back in the app-start event, where the first test checks user_id
            // u1 and app_version 1.2.0.
            userId = "u1"; channel = "store"; version = "1.2.0"; type = "maodou"; bizName = "maodou"
            devicePlatform = DevicePlatform.Android
        }
        HubbleStatisticsSDK.initSDK(app, appInfo, ReportMode.realTime)
        // Runs the tasks posted to the main looper during init, such as the service connection
        // callback, before inited is asserted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(HubbleStatisticsSDK.isInited())
    }

    /**
     * Polls every 50 ms for at most 10 s of wall-clock time and returns the first non-empty
     * result, else fails with "timed out".
     */
    private fun <T> waitFor(what: () -> List<T>): List<T> {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            what().let { if (it.isNotEmpty()) return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun startingTheSdkFetchesTheServerTimeAndReportsTheAppStart() {
        // single() also requires that exactly one app start reached the server, which holds
        // because the SDK is started only once per JVM.
        val started = waitFor { server.received("upload", "10000001") }.single()
        assertTrue(server.requests.contains("/hubble/time"))
        assertEquals("2", started.getString("event_type"))
        assertEquals("u1", started.getString("user_id"))
        assertEquals("1.2.0", started.getString("app_version"))
        assertEquals("Android", started.getString("device_platform"))
        assertTrue(started.getLong("habo_time") > 0)
    }

    @Test
    fun aTrackedEventReachesTheServerWithItsParams() {
        // The arguments are type, event id, tag and params; the asserts below show the tag and id
        // arriving inside event_attr next to the params.
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.type, "poem_click", "home", hashMapOf("poem" to "静夜思"))
        val event = waitFor { server.received("upload", "poem_click") }.single()
        val attr = event.getJSONObject("event_attr")
        assertEquals("静夜思", attr.getString("poem"))
        assertEquals("home", attr.getString("event_tag"))
        assertEquals("poem_click", attr.getString("event_id"))
        assertEquals("store", event.getString("app_channel"))
        assertTrue(event.getLong("req_idx") > 0)
    }

    @Test
    fun aPageShownWithAutoReportSendsAPageEventNamingThePageBefore() {
        // Lifecycle calls for two pages: cashier_desk is created and resumed, then pay_result
        // arrives as a new intent with auto report on and is resumed.
        HubbleStatisticsSDK.onCreate(app, "cashier_desk", true)
        HubbleStatisticsSDK.onResume(app)
        HubbleStatisticsSDK.onPause(app)
        HubbleStatisticsSDK.onNewIntent(app, "pay_result", true)
        HubbleStatisticsSDK.onResume(app)
        HubbleStatisticsSDK.onDestroy(app)
        val page = waitFor { server.received("upload", "pay_result") }.single()
        assertEquals(EventType.PAGE.type, page.getString("event_type"))
        assertEquals("cashier_desk", page.getJSONObject("event_attr").getString("refer_page"))
    }

    @Test
    fun instantAndPerformanceMessagesGoToTheirOwnEndpoints() {
        // An onEvent with params only, here carrying an info_type, goes to the instant endpoint;
        // the filter below picks this message out of others stored there.
        HubbleStatisticsSDK.onEvent(app, hashMapOf("info_type" to "radio_play", "poem" to "春晓"))
        HubbleStatisticsSDK.onEventPerformanceSafe(app, HubbleStatisticsSDK.DEFAULT_TAG, EventType.CLICK.type,
            "page_load", "", hashMapOf("cost" to "120"), null)
        val instant = waitFor { server.events.getValue("instant").filter { it.optJSONObject("event_attr")?.optString("info_type") == "radio_play" } }
        assertEquals("春晓", instant.single().getJSONObject("event_attr").getString("poem"))
        val performance = waitFor { server.received("performance", "page_load") }.single()
        assertEquals("120", performance.getJSONObject("event_attr").getString("cost"))
    }

    @Test
    fun aFailedUploadStaysStoredAndGoesOutOnTheNextTry() {
        server.down = true
        // Counts the upload requests made so far, so the wait below looks only at new tries.
        val tries = server.requests.count { it == "/hubble/upload" }
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.type, "offline_click", "", null)
        waitFor { DBManager.getInstance().loadAllMessage().filter { it.eventId == "offline_click" } }
        // the first try and its one retry both fail
        waitFor { listOf(server.requests.count { it == "/hubble/upload" }).filter { it >= tries + 2 } }
        assertTrue(server.received("upload", "offline_click").isEmpty())

        server.down = false
        // The timed task sends the stored message. It is stopped once the event has arrived, so it
        // does not keep running into later tests.
        HubbleStatisticsSDK.startTimeTask()
        waitFor { server.received("upload", "offline_click") }
        HubbleStatisticsSDK.stopTimeTask()
        // Waits until the stored copy is gone after the successful send; listOf(0) only carries
        // the condition.
        waitFor { listOf(0).filter { DBManager.getInstance().loadAllMessage().none { it.eventId == "offline_click" } } }
    }

    @Test
    fun eventsWhileTheUploadProcessIsDeadWaitInTheCacheAndGoOutWhenItIsBack() {
        alive = false
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.type, "while_dead", "", null)
        alive = true
        // started again as the restart and the keep-alive job do; the new connection sends the cache
        ProcessManager.getInstance().startService()
        // The rebind's connection callback runs on the main looper, so that looper has to be idled
        // here.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { server.received("upload", "while_dead") }
    }

    @Test
    fun anEventBlacklistedForFiringTooOftenIsNotUploaded() {
        HubbleStatisticsSDK.updateSwitchConfig("""{"local_interceptor":true,"local_interceptor_limit_count":2}""")
        repeat(4) { HubbleStatisticsSDK.onEventSafer(app, EventType.CLICK.type, "spam_click", "", hashMapOf()) }
        // A second event id, sent after the four, is what the test waits on before counting
        // spam_click uploads.
        HubbleStatisticsSDK.onEventSafer(app, EventType.CLICK.type, "after_spam", "", hashMapOf())
        waitFor { server.received("upload", "after_spam") }
        // the first two may have gone out before the third put the id on the list; the rest wait
        assertTrue(server.received("upload", "spam_click").size <= 2)
        // The switch config lives in the static SDK, so the interceptor is turned off again for
        // later tests.
        HubbleStatisticsSDK.updateSwitchConfig("""{"local_interceptor":false}""")
    }

    @Test
    fun theSdkLogOfAnUploadReachesThePrinterTheAppAdded() {
        // The printer may be called from the SDK's threads while waitFor reads the list, hence a
        // copy-on-write list.
        val lines = CopyOnWriteArrayList<String>()
        // The printer's first argument is ignored, and each line is kept as tag and message joined
        // by a space, which is what the match below relies on.
        HubbleStatisticsSDK.addLoggerPrinter(LoggerPrinter { _, tag, msg -> lines += "$tag $msg" })
        HubbleStatisticsSDK.onEvent(app, EventType.CLICK.type, "logged_click", "", null)
        // OrdinaryHubbleClient is the tag and "batchSend-> success!" begins the message; contains
        // ties the line to this test's event.
        waitFor { lines.filter { it.startsWith("OrdinaryHubbleClient batchSend-> success!") && it.contains("logged_click") } }
    }
}
