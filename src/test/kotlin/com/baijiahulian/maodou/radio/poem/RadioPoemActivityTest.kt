package com.baijiahulian.maodou.radio.poem

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.manager.RadioConfigManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.ui.PayWebViewActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.LogArea
import stubs.server.RadioArea
import java.time.Duration

/**
 * The poem radio as a user meets it: opened by its route, its lists from the backend playing through
 * RadioPoemService, locked items, the custom list and its editor, the 25-minute sleep timer.
 */
@RunWith(RobolectricTestRunner::class)
class RadioPoemActivityTest {
    private lateinit var app: Application
    private val radio: RadioArea get() = server.area()
    private val services = mutableListOf<ServiceController<RadioPoemService>>()
    private val screens = mutableListOf<ActivityController<*>>()

    companion object {
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        // The screen's animations run forever; frames come only as the test moves the clock, one
        // every 100 ms of it (else each idle of the main looper would draw frames without end).
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        ARouter.init(app)
        radio.mediaRequests.clear()
        // the radio's saved choices and the sleep timer outlive a screen, as in one process of the app
        RadioConfigManager.getInstance().setRadioListName(0)
        RadioConfigManager.getInstance().setRadioId(-1)
        RadioConfigManager.getInstance().setPlayMode(0)
        RadioFragmentOverTimeManager.clear()
        RadioPoemService.currentRadioPosition = 0
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        services.forEach { it.destroy() }
    }

    private fun signIn(uid: String) {
        AuthManager.instance.userInfo = UserInfo(uid = uid, userId = uid)
    }

    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * Waits out the 500 ms in which a second tap counts as a double tap and is dropped (measured by
     * the wall clock, which Robolectric's clock does not move).
     */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        Thread.sleep(600)
        view.performClick()
    }

    /** Opens the poem radio by its route, as the app does, and waits for its list. */
    private fun openPoemRadio(): RadioPoemActivity {
        val home = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation(home)
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(RadioPoemActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(RadioPoemActivity::class.java, intent).setup()
        screens += controller
        return controller.get()
    }

    /** The start the screen asked for, run as the system would: a new service or a command to the running one. */
    @Suppress("UNCHECKED_CAST")
    private fun startedService(): Pair<RadioPoemService, List<RadioItemInfo>> {
        assertTrue(runUntil { shadowOf(app).peekNextStartedService() != null })
        var start: Intent? = null
        while (true) start = shadowOf(app).nextStartedService ?: break
        assertEquals(RadioPoemService::class.java.name, start!!.component!!.className)
        val handed = start.getSerializableExtra("play_info") as ArrayList<RadioItemInfo>
        val running = services.lastOrNull()?.get()
        val service = if (running != null) {
            running.onStartCommand(start, 0, services.size + 1)
            running
        } else {
            Robolectric.buildService(RadioPoemService::class.java, start).create().startCommand(0, 1).also { services += it }.get()
        }
        return service to handed
    }

    private fun list(activity: RadioPoemActivity): RecyclerView =
        activity.findViewById<RecyclerView>(R.id.radioListRecyclerview).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }

    private fun title(activity: RadioPoemActivity) = activity.findViewById<TextView>(R.id.radioTitle).text.toString()

    @Test
    fun theRecommendedListComesFromTheBackendAndPlaysThroughTheService() {
        signIn("7")
        val recommended = RadioRepo.instance.getRecommendPlayList("7", 1).blockingFirst().data.allList
        val activity = openPoemRadio()
        val (service, handed) = startedService()
        assertEquals(recommended.map { it.id }, handed.map { it.id })
        assertTrue(runUntil { "/radio/audio/${recommended[0].id}.wav" in radio.mediaRequests && service.isPlaying() })
        assertTrue(runUntil { title(activity) == recommended[0].name })
        // an unpaid user: paid items from the third on are locked, and the list ends in a continue row
        val rows = list(activity)
        assertEquals(recommended.size + 1, rows.adapter!!.itemCount)
        for (i in recommended.indices) {
            val lock = rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.radioItemLock)
            assertEquals(i >= 2 && recommended[i].freeType != 1, lock.visibility == View.VISIBLE)
        }
        // a tap on a free item plays it
        tap(rows.findViewHolderForAdapterPosition(1)!!.itemView)
        assertTrue(runUntil { "/radio/audio/${recommended[1].id}.wav" in radio.mediaRequests && title(activity) == recommended[1].name })
        assertEquals(recommended[1].id, RadioConfigManager.getInstance().getRadioId())
        assertTrue(service.isPlaying())
    }

    @Test
    fun aTapWhileTheServiceIsNotRunningStartsItAtTheTappedItemNotTheSavedOne() {
        signIn("7")
        val recommended = RadioRepo.instance.getRecommendPlayList("7", 1).blockingFirst().data.allList
        RadioConfigManager.getInstance().setRadioId(recommended[0].id)
        val activity = openPoemRadio()
        // the screen's own start is asked for but the service is not running (not started, or stopped since)
        assertTrue(runUntil { shadowOf(app).peekNextStartedService() != null })
        while (shadowOf(app).nextStartedService != null) Unit
        assertFalse(RadioPoemService.isServiceRunning)
        tap(list(activity).findViewHolderForAdapterPosition(1)!!.itemView)
        // the start names the tapped item, and the service plays it first
        assertTrue(runUntil { shadowOf(app).peekNextStartedService() != null })
        assertEquals(1, shadowOf(app).peekNextStartedService().getIntExtra("play_position", -1))
        val (service, _) = startedService()
        assertTrue(runUntil { radio.mediaRequests.any { it.startsWith("/radio/audio/") } && service.isPlaying() })
        assertEquals("/radio/audio/${recommended[1].id}.wav", radio.mediaRequests.first { it.startsWith("/radio/audio/") })
    }

    @Test
    fun aLockedItemOpensTheServersPayPopupAndIsNotPlayedAndThePopupOpensThePayPage() {
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7", age = 6) // the popups act once the age is set
        val activity = openPoemRadio()
        val (service, handed) = startedService()
        assertTrue(runUntil { service.isPlaying() && server.requests.any { it.path.endsWith("radio/popTransfer") } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val locked = handed.indexOfFirst { it.isLocked }
        val row = list(activity).findViewHolderForAdapterPosition(locked)!!.itemView
        // the screen shows the server's popup (its bean loaded) and pauses playback
        tap(row)
        assertTrue(runUntil { !service.isPlaying() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the popup stays up with the server's picture
        val popup = activity.supportFragmentManager.findFragmentByTag("radioRouteDialog") as DialogFragment
        assertTrue(runUntil { "/radio/pop.png" in radio.mediaRequests })
        assertTrue(popup.isAdded && popup.dialog!!.isShowing)
        assertEquals(View.VISIBLE, popup.requireView().findViewById<View>(R.id.dialogImg).visibility)
        assertFalse("/radio/audio/${handed[locked].id}.wav" in radio.mediaRequests)
        assertTrue(RadioConfigManager.getInstance().getRadioId() != handed[locked].id)
        // a tap on the picture: the server's in-app route, the pay page
        tap(popup.requireView().findViewById(R.id.dialogImg))
        assertEquals(PayWebViewActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // the popup's show and tap are reported with the user's uid
        val events = server.area<LogArea>().eventReports
        assertTrue(runUntil { events.map { it.uid to it.eventName }.containsAll(listOf("7" to "poetry_pop_up_window", "7" to "poetry_click_window")) })
    }

    @Test
    fun aPaidUserSwitchesToTheCustomListAndEditsIt() {
        signIn("8")
        radio.markPaid("8")
        val activity = openPoemRadio()
        val (service, handed) = startedService()
        assertTrue(runUntil { service.isPlaying() })
        // with the rights: every item open, no continue row, and the switch to the custom list shown
        assertTrue(handed.none { it.isLocked })
        assertEquals(handed.size, list(activity).adapter!!.itemCount)
        val switch = activity.findViewById<TextView>(R.id.radioNoSelectedListTitle)
        assertEquals(View.VISIBLE, switch.visibility)
        tap(switch)
        val confirm = runUntilDialog(activity, "CommonStyleDialogFragment")
        tap(confirm.requireView().findViewById(R.id.rightBtn))
        // the custom list is empty at first: nothing to play, the editor's button is shown
        assertTrue(runUntil { activity.findViewById<View>(R.id.listIsEmptyText).visibility == View.VISIBLE })
        assertTrue(runUntil { !service.isPlaying() })
        assertEquals(1, RadioConfigManager.getInstance().getRadioListName())
        val edit = activity.findViewById<View>(R.id.editImage)
        assertEquals(View.VISIBLE, edit.visibility)
        tap(edit)
        val editIntent = shadowOf(app).nextStartedActivity
        assertEquals(RadioCustomEditActivity::class.java.name, editIntent.component!!.className)
        assertEquals(1, editIntent.getIntExtra("arg_param_current_level", 0))

        val editorController = Robolectric.buildActivity(RadioCustomEditActivity::class.java, editIntent).setup()
        screens += editorController
        val editor = editorController.get()
        val pager = editor.findViewById<ViewPager2>(R.id.viewPager)
        assertTrue(runUntil { (pager.adapter?.itemCount ?: 0) == 2 })
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1600)
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        val courses = page.findViewById<RecyclerView>(R.id.contentRecyclerView).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1600)
        }
        // nothing chosen: saving is refused
        tap(editor.findViewById(R.id.saveListen))
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt)
        assertEquals("至少需要选择一首古诗哦", toast.text.toString())
        assertTrue(server.requests.none { it.path.endsWith("radio/editCustomList") })
        // the first level all chosen, then its second course taken off again
        tap(page.findViewById<CheckBox>(R.id.allSelectCheckBox))
        courses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        courses.layout(0, 0, 1080, 1600)
        val second = courses.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.radioCourseCheckBox)
        assertTrue(second.isChecked)
        tap(second)
        assertFalse(page.findViewById<CheckBox>(R.id.allSelectCheckBox).isChecked)
        tap(editor.findViewById(R.id.saveListen))
        assertTrue(runUntil { editor.isFinishing })
        assertEquals(listOf(101, 103), radio.customLists["8"])

        // back on the radio: the custom list is loaded again and handed to the service
        val (_, custom) = startedService()
        assertEquals(listOf("小星星", "春晓"), custom.map { it.title })
        assertTrue(runUntil { service.isPlaying() && list(activity).adapter!!.itemCount == 2 })
        assertTrue(runUntil { title(activity) == custom[0].name })
    }

    private fun runUntilDialog(activity: AppCompatActivity, tag: String): DialogFragment {
        var dialog: DialogFragment? = null
        assertTrue(runUntil {
            dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
            dialog?.view != null
        })
        return dialog!!
    }

    @Test
    fun theSleepTimerStopsPlaybackAfterTwentyFiveMinutes() {
        signIn("7")
        val activity = openPoemRadio()
        val (service, _) = startedService()
        assertTrue(runUntil { service.isPlaying() })
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CommonStyleDialogFragment") == null)
        // The timer adds up play by the wall clock, which Robolectric's clock does not move: the
        // child is taken to have listened the whole 25 minutes before this track.
        RadioFragmentOverTimeManager::class.java.getDeclaredField("recordTimeLong").apply { isAccessible = true }
            .setLong(null, 25 * 60 * 1000L)
        // past 25 minutes: the radio stops and tells the child to rest
        assertTrue(runUntil { !service.isPlaying() })
        val notice = runUntilDialog(activity, "CommonStyleDialogFragment")
        assertEquals("audio_player_over_time_notice", notice.requireArguments().getString("style"))
        assertEquals("你已经连续听了超过25分钟，要注意休息哦！", notice.requireView().findViewById<TextView>(R.id.contentTextView).text.toString())
        // the next play starts a new 25 minutes: it plays on
        tap(activity.findViewById(R.id.radioStart))
        assertTrue(runUntil { service.isPlaying() })
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(service.isPlaying())
    }
}
