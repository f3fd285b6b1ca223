/*
 * Covers the picture book flow against a backend server started once for the class. It checks the
 * book list on the picture home, the book's main screen choosing between a trial and a ticket-paid
 * reading, and what the reading screen does at its end. setUp points config, client and user 7 at
 * the backend, fixes media length at 300 ms and grants the permissions the home asks for. Screens
 * are opened by their router routes with the extras their callers pass; waitFor drains the main
 * looper while polling, and tap waits out the double-tap guard. PictureArea records downloads,
 * consumed tickets and tickets left, which the assertions read.
 */
package com.baijiahulian.maodou.learntools.ui

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.dialog.PictureClickPromptFragment
import com.baijiahulian.maodou.dialog.VipInviteDoingFragment
import com.baijiahulian.maodou.learntools.event.ReadFinishEvent
import com.baijiahulian.maodou.learntools.model.InviteInfo
import com.baijiahulian.maodou.ui.BgMusicService
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.PictureArea
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PictureHomeTest {

    /**
     * Shared by all tests of the class, together with the area whose records the assertions read.
     */
    companion object {
        // one backend for the test class (its JVM): the app's repos keep the services they made
        private val backend = BackendServer().start()
        private val area = backend.area<PictureArea>()
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        BackendEnv.instance.apiUrl = backend.url
        // Robolectric makes the application anew for each test of a JVM, and each MainApplication adds
        // its ApiInterceptor to the app's static list (a device's process adds one): keep the first.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        // Every media source reports 300 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // the home asks for these at start
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Drains the main looper, checks, then sleeps 20 ms, for up to 15 s of wall time. It returns
     * the first non-null result, or fails with an AssertionError.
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

    /** The app's buttons take no second tap within 500 ms. */
    private fun tap(view: View) {
        // 550 ms of wall time passes the 500 ms guard by 50 ms. The looper is not advanced here,
        // so posted work still waits for waitFor or an idle.
        Thread.sleep(550)
        view.performClick()
    }

    @Test
    fun theHomeListsTheBooksByLevelAndOpensAReadableOne() {
        // the home binds its background music service
        val music = Robolectric.setupService(BgMusicService::class.java)
        // A bindService call for that component then receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BgMusicService::class.java), music.onBind(null))
        // as the course home's entry opens it (HomeEntranceManager.goToPictureHome)
        val home = StartHost.open<PictureHomeActivity>(app, ARouter.getInstance().build("/ui/picturehome").withInt("is_from", 2)).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.picHomeRecyclerView)
        waitFor { list.adapter?.itemCount?.takeIf { it > 0 } }
        // measure(0, 0) passes UNSPECIFIED specs, so rows take their natural size. The 3000 by
        // 1000 layout then binds the first three rows.
        list.measure(0, 0)
        list.layout(0, 0, 3000, 1000)
        // three books of both levels and the footer
        assertEquals(4, list.adapter!!.itemCount)
        // Positions 0 to 2 are the books in list order. Position 3 is the footer and is not read.
        val rows = (0 until 3).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("静夜思", "春晓", "咏鹅"), rows.map { it.findViewById<TextView>(R.id.poemTitleTextView).text.toString() })
        // the member-only book is locked for this user
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.lockImageView).visibility })
        // "all" and the two levels
        assertEquals(3, home.findViewById<LinearLayout>(R.id.verticalLevelContainer).childCount)

        rows[2].performClick()
        // The toast has a custom view, so its text is read from tv_prompt. With the chain of ?.
        // calls, a missing toast becomes a failed equality rather than a crash.
        assertEquals(app.getString(R.string.picture_can_no_read),
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_prompt)?.text?.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        rows[1].performClick()
        // The readable book starts LearnMainActivity with its PictureModel as a serializable
        // extra, and id 102 identifies the second row's book.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LearnMainActivity::class.java.name, started.component!!.className)
        assertEquals(102, (started.getSerializableExtra("pictureModel") as PictureModel).id)
    }

    @Test
    fun withoutATicketTheBookIsReadAsATrialAndATicketOpensItForGood() {
        // webUrl points at the backend's file area, so the main screen fetches the book package
        // from there.
        val book = PictureModel(id = 101, name = "jingyesi", version = 1, webUrl = "${area.filesUrl}/picture/jingyesi.zip")
        // as the home opens a book (PictureHomeActivity.goToLearnMainActivity)
        val main = StartHost.open<LearnMainActivity>(app, ARouter.getInstance().build("/ui/LearnMainActivity")
            .withSerializable("invite_info", InviteInfo()).withSerializable("pictureModel", book)).setup().get()
        // the book's package is downloaded and its entries shown
        val read = waitFor { main.findViewById<View>(R.id.readConstraintLayout).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.reciteChallengeConstraintLayout).visibility)
        // Polls for the next PictureReadActivity intent. Each call consumes the intents up to and
        // including it, so every reading needs a fresh call.
        val reading = {
            waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == PictureReadActivity::class.java.name } }
        }

        // no ticket: the pages are fetched and read as a trial, nothing is used
        tap(read)
        // Here and below, the default passed to getBooleanExtra is the opposite of the expected
        // value, so a missing extra fails the check.
        assertEquals(true, reading().getBooleanExtra("isTrialRead", false))
        // The trial still downloads the web pages package, jingyesi_web.zip.
        assertTrue(area.downloads.contains("jingyesi_web.zip"))
        assertEquals(emptyList<String>(), area.consumed)

        // a ticket: the prompt offers it, and using it opens the whole book
        area.grantTickets("7", 1)
        tap(read)
        // The prompt is found by tag: waitFor keeps polling while the cast yields null, then waits
        // again until its view exists.
        val prompt = waitFor { main.supportFragmentManager.findFragmentByTag("PictureClickPromptFragment") as PictureClickPromptFragment? }
        waitFor { prompt.view }
        // The count shows the single ticket granted just before.
        assertEquals("1", prompt.requireView().findViewById<TextView>(R.id.readCouponCount).text.toString())
        tap(prompt.requireView().findViewById(R.id.startReadPicture))
        assertEquals(false, reading().getBooleanExtra("isTrialRead", true))
        // Using the ticket records user and book as 7:101 and brings the user's tickets from 1 to
        // 0.
        assertEquals(listOf("7:101"), area.consumed)
        assertEquals(0, area.ticketsLeft("7"))

        // once opened, the book reads again without a prompt or another ticket
        tap(read)
        assertEquals(false, reading().getBooleanExtra("isTrialRead", true))
        // Still one entry: reading a book that is already opened consumes nothing more.
        assertEquals(listOf("7:101"), area.consumed)
    }

    @Test
    fun aWholeReadingTellsTheHomeAndATrialEndsOnTheMemberInvite() {
        // the pages as LearnMainActivity's download leaves them
        File(app.filesDir, "picture/101/picture_book_web/jingyesi_web").apply { mkdirs() }
            .resolve("index.html").writeText(File("stubs/server/data/picture/jingyesi_web/index.html").readText())
        // Id 101 and name jingyesi match the picture/101/picture_book_web/jingyesi_web directory
        // written above, where the reading screen finds index.html.
        val book = PictureModel(id = 101, name = "jingyesi")
        // as the book's main screen opens it (LearnMainActivity.openReadingActivity)
        fun read(trial: Boolean) = StartHost.open<PictureReadActivity>(app, ARouter.getInstance().build("/ui/PictureReadingActivity")
            .withSerializable("pictureModel", book).withSerializable("invite_info", InviteInfo()).withBoolean("isTrialRead", trial)).setup().get()

        // The trial flag reaches the page as the query trial=1.
        val trial = read(true)
        assertTrue(shadowOf(trial.findViewById<WebView>(R.id.readWebView)).lastLoadedUrl.endsWith("jingyesi_web/index.html?trial=1"))
        trial.onReadEnd()
        // Idling lets the invite fragment's transaction commit before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(trial.supportFragmentManager.findFragmentByTag("VipInviteDoingFragment") is VipInviteDoingFragment)
        assertEquals(false, trial.isFinishing)

        // Collects the ids of ReadFinishEvent. It is registered only around the whole reading, so
        // the trial above is not counted.
        val finished = mutableListOf<Int?>()
        val listener = object {
            @Subscribe
            fun onRead(event: ReadFinishEvent) { finished += event.id }
        }
        EventBus.getDefault().register(listener)
        val whole = read(false)
        // With the trial flag false, the page gets trial=0.
        assertTrue(shadowOf(whole.findViewById<WebView>(R.id.readWebView)).lastLoadedUrl.endsWith("index.html?trial=0"))
        whole.onReadEnd()
        EventBus.getDefault().unregister(listener)
        // Exactly one event arrives, carrying book id 101, and the whole reading closes its
        // screen.
        assertEquals(listOf<Int?>(101), finished)
        assertTrue(whole.isFinishing)
    }
}
