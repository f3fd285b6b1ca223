/*
 * Robolectric tests that drive RadioService and RadioPoemService against a stub backend shared by
 * every test in the JVM. Each test fetches a list through RadioRepo and starts a service with an
 * intent carrying that list. It then pumps the main looper with runUntil until the server's
 * recorded media paths and the service's static or instance state match what is expected. setUp
 * must run first: it points BackendEnv at the shared server, trims the interceptor list and resets
 * RetrofitClient, so the repos' requests land on the stub. The last test renders RadioListAdapter
 * in a RecyclerView instead of playing anything.
 */
package com.baijiahulian.maodou.radio

import com.ixtavan.ei.common.http.ApiInterceptor
import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.manager.RadioConfigManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.baijiahulian.maodou.radio.poem.RadioListAdapter
import com.baijiahulian.maodou.radio.poem.RadioPoemService
import com.baijiahulian.maodou.ui.RadioTransferActivity
import com.baijiahulian.maodou.ui.RadioService
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.BackendServer
import stubs.server.RadioArea

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RadioServiceTest {
    private lateinit var app: Application
    /**
     * Looked up on each access, so every test reads the radio area of the one shared server.
     */
    private val radio: RadioArea get() = server.area()

    companion object {
        /** One backend for the JVM: the app's repos keep the HTTP client they were built with. */
        val server: BackendServer by lazy { BackendServer().start() }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        // The server outlives each test, so its recorded audio paths are cleared here; otherwise a
        // `contains` check could pass on a request made by an earlier test.
        radio.mediaRequests.clear()
        BackendEnv.instance.apiUrl = server.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        // Runs only after the URL and interceptor list are set, so the reset comes after both are
        // final.
        RetrofitClient.instance.reset()
        ARouter.init(app)
    }

    /**
     * Alternates 20 ms of the Robolectric main-looper clock with 20 ms of real sleep.
     * Looper-posted work and work on other threads, such as HTTP replies, both move forward.
     * Returns true as soon as done() holds, otherwise gives one last check after the timeout; the
     * default 10 000 ms allows at most about 500 rounds.
     */
    private fun runUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    private fun titleOf(notification: Notification?): String? {
        // RemoteViews.apply inflates the big view under a throwaway FrameLayout. A missing
        // notification or view gives null, so a title comparison fails and runUntil keeps polling.
        val view = notification?.bigContentView?.apply(app, FrameLayout(app)) ?: return null
        return view.findViewById<TextView>(R.id.radioNotifyTitle).text.toString()
    }

    /**
     * Packs the extras the services read: the list under play_info, the start index under
     * play_position, and play_random_info only when a shuffled order is given.
     */
    private fun startIntent(service: Class<*>, list: ArrayList<RadioItemInfo>, position: Int, shuffled: ArrayList<RadioItemInfo>? = null) =
        Intent(app, service).putExtras(Bundle().apply {
            shuffled?.let { putSerializable("play_random_info", it) }
            putSerializable("play_info", list)
            putInt("play_position", position)
        })

    /** What RadioActivity hands the service: the user's list from the backend. */
    private fun oldRadioList() = RadioRepo.instance.getRadioPlayList().blockingFirst().playList!!

    @Test
    fun theOldRadioPlaysInTheForegroundAndGoesOnWhenATrackEnds() {
        val list = oldRadioList()
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start by the system.
        val controller = Robolectric.buildService(RadioService::class.java, startIntent(RadioService::class.java, list, 0)).create().startCommand(0, 1)
        val service = controller.get()
        // The stub records each audio fetch by path, which is built from the item id, so this
        // shows that track 0's audio was actually requested.
        assertTrue(runUntil { "/radio/audio/${list[0].id}.wav" in radio.mediaRequests && service.isPlaying() })
        assertTrue(runUntil { titleOf(shadowOf(service).lastForegroundNotification) == list[0].title })
        // the two-second track plays out and the next one starts
        assertTrue(runUntil { RadioService.currentPosition == 1 && "/radio/audio/${list[1].id}.wav" in radio.mediaRequests })
        assertTrue(runUntil { titleOf(shadowOf(service).lastForegroundNotification) == list[1].title })
        // The static flag is read after destroy and must be cleared by it.
        controller.destroy()
        assertFalse(RadioService.IS_SERVICE_LIVE)
    }

    @Test
    fun playCalledAgainKeepsOneProgressLoop() {
        val list = oldRadioList()
        val controller = Robolectric.buildService(RadioService::class.java, startIntent(RadioService::class.java, list, 0)).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(runUntil { service.isPlaying() })
        // Calling play() again while already playing must not queue extra progress messages.
        repeat(3) { service.play() }
        // the progress loop's messages (what 1) waiting in the main thread's queue
        val next = Message::class.java.getDeclaredField("next").apply { isAccessible = true }
        var message = MessageQueue::class.java.getDeclaredField("mMessages").apply { isAccessible = true }
            .get(Looper.getMainLooper().queue) as Message?
        var loops = 0
        while (message != null) {
            if (message.what == 1 && message.target?.javaClass?.name?.endsWith("RadioHandler") == true) loops++
            message = next.get(message) as Message?
        }
        // Destroyed before the assertion, so the service is torn down even when the count is
        // wrong.
        controller.destroy()
        assertEquals(1, loops)
    }

    @Test
    fun theNotificationButtonsSteerThePlayerAndItsTapOpensTheRadio() {
        val list = oldRadioList()
        val controller = Robolectric.buildService(RadioService::class.java, startIntent(RadioService::class.java, list, 0)).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(runUntil { service.isPlaying() })
        // From position 0, action_last wraps to the final index; with 3 items it lands on 2.
        // Later, action_next from the final index wraps back to 0.
        app.sendBroadcast(Intent("action_last"))
        assertTrue(runUntil { RadioService.currentPosition == list.size - 1 && "/radio/audio/${list.last().id}.wav" in radio.mediaRequests })
        // The same action_start broadcast toggles: the first one pauses, the second resumes.
        app.sendBroadcast(Intent("action_start"))
        assertTrue(runUntil { !service.isPlaying() })
        app.sendBroadcast(Intent("action_start"))
        assertTrue(runUntil { service.isPlaying() })
        app.sendBroadcast(Intent("action_next"))
        assertTrue(runUntil { RadioService.currentPosition == 0 })

        // The notification's contentIntent is a PendingIntent; its shadow exposes the Intent it
        // would send.
        val tap = shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent
        assertEquals(RadioTransferActivity::class.java.name, tap.component!!.className)
        // Cleared first, so the assertion below can only pass if launching the activity set the
        // flag.
        RadioTransferActivity.START_RADIO_FROM_NOTIFICATION = false
        val transfer = Robolectric.buildActivity(RadioTransferActivity::class.java, tap).setup().get()
        assertTrue(RadioTransferActivity.START_RADIO_FROM_NOTIFICATION)
        assertTrue(runUntil { transfer.isFinishing })

        app.sendBroadcast(Intent("action_cancel"))
        assertTrue(runUntil { shadowOf(service).isStoppedBySelf })
        assertFalse(service.isPlaying())
        controller.destroy()
    }

    @Test
    fun thePoemRadioPassesOverLockedItems() {
        // the poem screen's recommended list for an unpaid user: from the third item on, paid ones are locked
        val list = RadioRepo.instance.getRecommendPlayList("", 1).blockingFirst().data.allList
        // Indices 0 and 1 stay open; from index 2 on, an item is locked unless its freeType is 1.
        // For example, index 3 with freeType 1 stays playable.
        for (i in 2 until list.size) list[i].isLocked = list[i].freeType != 1
        val locked = list.filter { it.isLocked }.map { it.id }
        // Without at least one locked item, the skipping checks below would prove nothing.
        assertTrue(locked.isNotEmpty())
        RadioPoemService.setPlayMode(0)
        // The shuffled order handed over is the list reversed, and play starts at index 1.
        val controller = Robolectric.buildService(RadioPoemService::class.java, startIntent(RadioPoemService::class.java, list, 1, ArrayList(list.reversed()))).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(runUntil { "/radio/audio/${list[1].id}.wav" in radio.mediaRequests && service.isPlaying() })
        assertEquals(list[1].id, RadioConfigManager.getInstance().getRadioId())
        app.sendBroadcast(Intent("action_next"))
        // The expected next item is the first unlocked one after index 1; any locked items in
        // between must be passed over.
        val next = list.drop(2).first { !it.isLocked }
        assertTrue(runUntil { RadioPoemService.getPlayingId() == list.indexOf(next) && "/radio/audio/${next.id}.wav" in radio.mediaRequests })
        // in random mode the shuffled order leads: back from the first unlocked item there
        RadioPoemService.setPlayMode(2)
        app.sendBroadcast(Intent("action_next"))
        assertTrue(runUntil { RadioPoemService.currentRadioPosition == 1 })
        // Across both modes, no locked item's audio was ever fetched.
        assertTrue(radio.mediaRequests.none { path -> locked.any { path.endsWith("/$it.wav") } })
        controller.destroy()
        assertEquals(-1, RadioPoemService.getPlayingId())
    }

    @Test
    fun theListShowsLockedItemsAndAContinueRowToAnUnpaidUser() {
        val list = RadioRepo.instance.getRecommendPlayList("", 1).blockingFirst().data.allList
        for (i in 2 until list.size) list[i].isLocked = list[i].freeType != 1
        // A plain Activity is enough to host the list; the recycler gets 1080×4000 so every row is
        // bound and findViewHolderForAdapterPosition finds each one.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val recycler = androidx.recyclerview.widget.RecyclerView(host).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(host)
        }
        host.setContentView(recycler, android.view.ViewGroup.LayoutParams(1080, 4000))
        val adapter = RadioListAdapter(host)
        recycler.adapter = adapter
        adapter.setList(list, false)
        // Raw ints used as measure specs carry mode UNSPECIFIED with those sizes; layout then
        // fixes the bounds so the rows are laid out.
        recycler.measure(1080, 4000); recycler.layout(0, 0, 1080, 4000)
        // With false passed for the user's rights, the adapter appends one continue row at index
        // list.size.
        assertEquals(list.size + 1, adapter.itemCount)
        assertEquals(RadioListAdapter.RADIO_ITEM_CONTINUE, adapter.getItemViewType(list.size))
        for (i in list.indices) {
            val lock = recycler.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<android.view.View>(R.id.radioItemLock)
            assertEquals(if (list[i].isLocked) android.view.View.VISIBLE else android.view.View.GONE, lock.visibility)
        }
        // a user with the rights gets no continue row
        adapter.setList(list, true)
        assertEquals(list.size, adapter.itemCount)
    }
}
