/*
 * Drives the home screen under Robolectric against one backend server for the class, and checks
 * where the home's entries lead: the popup chain of a locked course, the parent gate, the course
 * information and the magic store. Each test starts from setUp, which points config, HTTP client,
 * user, key-value store, router, permissions and the music service binding at the test
 * environment. Each test then calls openHome, which waits for this home's own homeInfo request and
 * lays out the week map so its rows exist. Taps go through pause, and idle or waitFor drain the
 * main looper so posted work and fragment transactions run before the assertions.
 */
package com.baijiahulian.maodou.home

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.dialog.ImgDialogFragment
import com.baijiahulian.maodou.dialog.ParentGatePad
import com.baijiahulian.maodou.dialog.UnlockCourseDialogFragment
import com.baijiahulian.maodou.dialog.VerificationPoemDialogFragment
import com.baijiahulian.maodou.introduction.CourseInfoActivity
import com.baijiahulian.maodou.store.MagicStoreActivity
import com.baijiahulian.maodou.ui.BgMusicService
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.ui.widgets.WeekView
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.AfterClass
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
import stubs.server.MemoryArea
import org.json.JSONObject
import java.io.File
import java.time.Duration

/** The home's targets, opened by the home as a user opens them: popups, gate, information, store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeTargetsTest {

    /**
     * Shared by every test of the class. The lazy delegate starts the server on first use, which
     * is the first setUp, and stopBackend closes it once after the last test.
     */
    companion object {
        /** One backend for the class: the app's repositories keep the first address they are given. */
        private val backend: BackendServer by lazy { BackendServer().start() }

        @JvmStatic
        @AfterClass
        fun stopBackend() = backend.stop()
    }

    /**
     * Set anew in each setUp from the application Robolectric made for that test.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        // A fixed Android ID, so the app reads the same device ID in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        // The API address and the interceptor trim below both come before RetrofitClient is reset.
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        // User 7 is the id the tests later use when they query the backend's areas, as in
        // finishToday("7") and todayOf("7").
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // MMKV and ARouter are initialised for the new application before any screen opens, since
        // openHome builds its route through ARouter.getInstance().
        MMKV.initialize(app)
        ARouter.init(app)
        // Granted up front, so the app's checks for recording and storage find both permissions
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // setupService creates the music service, and the next line hands its binder to any
        // bindService call for that component, so the home's bind gets a connection.
        val music = Robolectric.setupService(BgMusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgMusicService::class.java), music.onBind(null))
    }

    /**
     * Optionally sleeps wall time first, then runs everything already queued on the main looper.
     * With ms = 0 it only drains the queue.
     */
    private fun idle(ms: Long = 0) {
        if (ms > 0) Thread.sleep(ms)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lets the app's double-tap guard (500 ms per view) pass before the next tap. */
    private fun pause() {
        // Sleeps 600 ms of wall time and also advances the main looper's clock by 600 ms, so the
        // gap passes 500 ms on either clock.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    /**
     * Polls until the lambda returns non-null, for up to 10 s of wall time, and returns that first
     * value. Between tries, idle(20) sleeps 20 ms and drains the main looper so network callbacks
     * can post their results. A timeout fails with an AssertionError.
     */
    private fun <T> waitFor(what: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            what()?.let { return it }
            idle(20)
        }
        throw AssertionError("timed out")
    }

    private fun openHome(): Pair<HomeActivity, RecyclerView> {
        // The backend is shared across tests, so the count is taken before opening. A count above
        // it means this home's own homeInfo call arrived, not one left over from an earlier test.
        val infoBefore = backend.requests.count { it.path.endsWith("course/homeInfo") }
        val activity = StartHost.open<HomeActivity>(app, ARouter.getInstance().build("/home/main")).setup().get()
        val map = activity.findViewById<RecyclerView>(R.id.homeMapRecyclerView)
        // Both conditions must hold: the map has rows and a new homeInfo request was seen. Until
        // then takeIf yields null, which keeps waitFor polling.
        waitFor { (map.adapter?.itemCount ?: 0).takeIf { it > 0 && backend.requests.count { r -> r.path.endsWith("course/homeInfo") } > infoBefore } }
        // A further 300 ms lets work posted after the first data finish running before the map is
        // laid out.
        idle(300)
        // An explicit 4000 by 800 measure and layout gives the map room to bind the weeks tapped
        // later, so findViewHolderForAdapterPosition(1) can find the second week.
        map.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 4000, 800)
        return activity to map
    }

    /** Taps the first course of the locked second week until a popup shows (the first tap may only fill the queue). */
    private fun tapLockedCourse(home: HomeActivity, map: RecyclerView, tag: String): Any {
        // Adapter position 1 is the second week, and position 0 inside it is that week's first
        // course. The !! make a missing row or course fail the test at once.
        val course = (map.findViewHolderForAdapterPosition(1)!!.itemView as WeekView).findCourseViewByPosition(0)!!
        // At most two tries. Each one waits out the tap guard, taps, drains the looper, and
        // returns from the whole function as soon as the tagged fragment is present. After two
        // misses the test fails.
        repeat(2) {
            pause()
            course.performClick()
            idle()
            home.supportFragmentManager.findFragmentByTag(tag)?.let { return it }
        }
        throw AssertionError("no $tag")
    }

    /**
     * Reads a TextView's current text as a String. It throws if the id is not found under view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aLockedCourseShowsTheServersPopupsOneAfterAnotherAndTheirButtonsLeadToBuyingOrTheMiniProgram() {
        val (home, map) = openHome()
        // the unlock popup first, with the server's button; closing it brings the next one
        val unlock = tapLockedCourse(home, map, "UnlockCourseDialogFragment") as UnlockCourseDialogFragment
        assertEquals("解锁全部课程", text(unlock.requireView(), R.id.coursePopupBtn))
        // Closing the unlock popup, rather than tapping its button, is what lets the queue show
        // the image popup. The idle runs both the dismissal and the next show.
        unlock.requireView().findViewById<View>(R.id.coursePopupClose).performClick()
        idle()
        val mini = home.supportFragmentManager.findFragmentByTag("ImgDialogFragment") as ImgDialogFragment
        assertEquals("去小程序", text(mini.requireView(), R.id.coursePopupBtn))
        mini.requireView().findViewById<View>(R.id.coursePopupBtn).performClick()
        idle()
        // The mini program button starts an ACTION_VIEW intent whose data is checked against the
        // exact weixin URI.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("weixin://dl/business/?t=poem", opened.dataString)

        // the next round: buying from the unlock popup ends the chain, so no other popup follows
        val again = tapLockedCourse(home, map, "UnlockCourseDialogFragment") as UnlockCourseDialogFragment
        again.requireView().findViewById<View>(R.id.coursePopupBtn).performClick()
        idle()
        // The purchase screen is read from the application's started activities. Only the path and
        // course query inside the url extra are checked, so other parts of the URL may vary.
        val buy = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, buy.component?.className)
        assertTrue(buy.getStringExtra("url")!!.contains("/pay/buy?course=poem"))
        // Both tags are gone: the unlock popup dismissed itself, and no image popup was shown
        // after it.
        assertNull(home.supportFragmentManager.findFragmentByTag("ImgDialogFragment"))
        assertNull(home.supportFragmentManager.findFragmentByTag("UnlockCourseDialogFragment"))
    }

    @Test
    fun theParentCentreAsksTheGateAndTheRightDigitsOpenTheParentSettings() {
        val (home, _) = openHome()
        // The gate is looked up by the tag VerificationDialogFragment, though its class is
        // VerificationPoemDialogFragment. The cast fails the test if another fragment holds that
        // tag.
        home.findViewById<View>(R.id.homeParentCenterImage).performClick()
        idle()
        val gate = home.supportFragmentManager.findFragmentByTag("VerificationDialogFragment") as VerificationPoemDialogFragment
        // The digits are read from the gate's own view, so the test types whatever the gate asks
        // for.
        val digits = ParentGatePad.asked(gate.requireView())
        // Clears earlier started intents so the assertion below sees only what the gate opened.
        shadowOf(app).clearNextStartedActivities()
        digits.forEach {
            // A digit can repeat and then taps the same button twice, so each tap waits out the
            // per-view guard first.
            pause()
            ParentGatePad.button(gate.requireView(), it).performClick()
            idle()
        }
        // With the chain of ?. calls, a missing start shows up as a failed equality rather than a
        // crash.
        assertEquals(ProfileActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun theCourseInformationEntryOpensTheInformationAtTheHomesLevel() {
        val (home, _) = openHome()
        home.findViewById<View>(R.id.courseInformationCl).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CourseInfoActivity::class.java.name, intent.component!!.className)
        // the level the home's info gives (CourseInfoActivityTest opens the screen with it)
        assertEquals(1, intent.getIntExtra("course_level_key", -1))
    }

    @Test
    fun theMagicStoreShowsTheStonesTheServerCounts() {
        // Records today's finished cards for user 7 on the backend before the home loads, so the
        // store has a count to show.
        backend.area<MemoryArea>().finishToday("7")
        val (home, _) = openHome()
        home.findViewById<View>(R.id.homeMagicStoreImage).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MagicStoreActivity::class.java.name, intent.component!!.className)
        // The store is built directly from the captured intent, so it gets exactly the extras the
        // home put in.
        val store = Robolectric.buildActivity(MagicStoreActivity::class.java, intent).setup().get()
        val stones = store.findViewById<TextView>(R.id.magicStoreStones)
        // The file path is relative to the test's working directory. With, say, 10 stones per card
        // and 3 cards today, the label must end in 30.
        val perCard = JSONObject(File("stubs/server/data/memory.json").readText()).getInt("stonesPerCard")
        val expected = perCard * backend.area<MemoryArea>().todayOf("7").size
        // Guards against an empty match: with no cards today the expected count would be 0.
        assertTrue(expected > 0)
        // The count arrives asynchronously, so the label is polled until it has text before its
        // exact value is compared.
        waitFor { stones.text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("魔法石：$expected", stones.text.toString())
    }
}
