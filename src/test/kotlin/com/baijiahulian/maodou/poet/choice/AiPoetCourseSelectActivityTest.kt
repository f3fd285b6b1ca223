/*
 * Drives AiPoetCourseSelectActivity against a local BackendServer. The poet is fetched through
 * AIPoetsViewModel, and the screen is opened through the same ARouter route and serialized poet
 * extra the poet screen uses, after which the test waits for its RecyclerView of themes to fill.
 * Each test clicks a theme card and then course_jump, and pumps the main looper until the talk
 * activity is started or a toast appears. setUp resets shared app state (AppConfig, MMKV, ARouter,
 * the API address, Retrofit, the signed-in user) before any screen opens. Server-side changes such
 * as markPaid and failPackage are made before open(), so the theme list and the download see them.
 */
package com.baijiahulian.maodou.poet.choice

import android.Manifest
import android.app.Application
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.poets.data.AIPoetsViewModel
import com.baijiahulian.maodou.poet.talk.AIPoetTalkActivity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.ApiInterceptor
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
import stubs.server.PoetArea

/** Choosing a theme: its package is downloaded and unpacked, with the progress shown, before the talk opens; a vip theme is offered only to a paid user; a failed download is told. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiPoetCourseSelectActivityTest {
    /**
     * Started when the instance is built; JUnit 4 creates a new instance for each test, so each
     * test gets its own server.
     */
    private val backend = BackendServer().start()
    private val poets get() = backend.area<PoetArea>()

    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A fixed ANDROID_ID, set before AppConfig.init, so any device id derived from it is the
        // same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        ARouter.init(app)
        // Points the app's API base at the local server; Retrofit is reset below so the requests
        // that follow use it.
        BackendEnv.instance.apiUrl = backend.url
        // Keeps only the first ApiInterceptor in the shared static list, so each request passes
        // through exactly one.
        AppConfig.interceptors.filterIsInstance<ApiInterceptor>().drop(1).forEach { AppConfig.interceptors.remove(it) }
        RetrofitClient.instance.reset()
        // uid 7 is the user that markPaid("7") refers to in the second test.
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        poets.stopFiles()
        backend.stop()
    }

    /**
     * Checks done, then idles the main looper and sleeps 20 ms, for at most 10 s; the final done()
     * reports the state at the deadline.
     */
    private fun runUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    /** A tap on the same view within 500 ms is taken as a double tap and dropped: wait between taps. */
    private fun tap(view: View) {
        // The real sleep moves the wall clock past the window and idleFor moves the looper clock
        // by the same 600 ms, so the 500 ms limit has passed on both clocks.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        view.performClick()
    }

    /**
     * Reads tv_prompt from the latest toast's custom view; null when no toast was shown or it has
     * no such view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.ixtavan.ei.common.library.R.id.tv_prompt)?.text?.toString()

    /** The theme screen of 李白 as the poet screen opens it, with its themes listed. */
    private fun open(): Pair<ActivityController<AiPoetCourseSelectActivity>, RecyclerView> {
        // blockingFirst waits on the test thread for the first emission; the !! and first fail the
        // test if data is missing or the poet is not in the list.
        val poet = AIPoetsViewModel().getAIPoetList().blockingFirst().data!!.poets.first { it.name == "李白" }
        // as the poet screen opens it (AiPoetsActivity.jumpTheme)
        val controller = StartHost.open<AiPoetCourseSelectActivity>(ApplicationProvider.getApplicationContext(),
            ARouter.getInstance().build("/poet/AIPoetThemeActivity").withSerializable(AIPoetConstants.getItemDataKey(), poet)).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills after its course-list request returns, so the test waits until the
        // adapter has at least one item.
        assertTrue(runUntil { (list.adapter?.itemCount ?: 0) > 0 })
        return controller to list
    }

    /** The theme card at [position], laid out as the screen shows it. */
    private fun card(list: RecyclerView, position: Int): View {
        // measure and layout with fixed bounds make the RecyclerView create view holders; without
        // them findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Peeks without consuming, so each poll sees the same started intent.
     */
    private fun talkOpened(activity: AiPoetCourseSelectActivity) =
        shadowOf(activity).peekNextStartedActivity()?.component?.className == AIPoetTalkActivity::class.java.name

    @Test
    fun aChosenThemeIsDownloadedWithItsProgressShownThenTheTalkOpens() {
        val (controller, list) = open()
        val activity = controller.get()
        // the vip theme (饮酒) is not offered to a user who has not paid
        assertEquals(1, list.adapter!!.itemCount)
        val jump = activity.findViewById<View>(R.id.course_jump)
        tap(jump)
        // With no card selected, course_jump is refused with this prompt and the talk does not
        // open.
        assertEquals("要选择一节课程哟～～～", toast())

        // The card is clicked directly; the wait in tap matters only for course_jump, which was
        // already tapped above.
        card(list, 0).performClick()
        tap(jump)
        assertTrue(runUntil { talkOpened(activity) })
        // The package of theme 11 is now in the course cache under ai_poet_course_11.
        assertNotNull(CourseManagerV3.getCourseFromCache("ai_poet_course_11"))
        // The progress text keeps its last value after the download; only its container is hidden.
        assertTrue(activity.findViewById<TextView>(R.id.downloadText).text.startsWith("下载中"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.downloadConstraintLayout).visibility)
    }

    @Test
    fun aPaidUserGetsTheVipThemeAndAFailedDownloadIsTold() {
        poets.markPaid("7")
        // The package download for theme id 12 fails; the cache key ai_poet_course_12 is checked
        // below.
        poets.failPackage(12)
        val (controller, list) = open()
        val activity = controller.get()
        // Because markPaid was set, the paid user sees both themes, the vip one second.
        assertEquals(2, list.adapter!!.itemCount)
        card(list, 1).performClick()
        tap(activity.findViewById(R.id.course_jump))
        // Waits for the failure prompt instead of a started activity.
        assertTrue(runUntil { toast() == "下载资源失败，请退出重试" })
        assertFalse(talkOpened(activity))
        assertNull(CourseManagerV3.getCourseFromCache("ai_poet_course_12"))
        // course_jump is enabled again after the failure, so the choice can be made again.
        assertTrue(activity.findViewById<View>(R.id.course_jump).isEnabled)
    }
}
