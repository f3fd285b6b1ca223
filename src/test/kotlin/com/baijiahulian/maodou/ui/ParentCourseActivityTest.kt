/*
 * Runs ParentCourseActivity under Robolectric with the backend that LoginHost.prepare sets up, for
 * a user with uid 7 at VIP state 0. The screen is given a 64-byte file whose duration Robolectric
 * reports as 60000 ms. The main test first waits for the screen's popTransfer request. It then
 * moves the main looper clock forward to cross the ten-second mark, reads the per-user MMKV flag,
 * clicks the buy button and follows the back-press popup to its close. The second test sets VIP
 * state 2 before opening and checks that the buy group is hidden.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.dialog.RouteDialogFragment
import com.baijiahulian.maodou.login.LoginHost
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/**
 * The parent course (/ui/ParentCourseActivity): its video plays, ten seconds of it count as the
 * course finished for this user, the buy button of a user without the course goes to the pay
 * page, and leaving shows the retain popup the server keeps for it, whose close leaves the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParentCourseActivityTest {
    private lateinit var app: Application
    /**
     * Written again in each setUp; ShadowMediaMetadataRetriever answers the duration by path, so
     * the zero bytes are never parsed as video.
     */
    private lateinit var video: File

    @Before
    fun setUp() {
        app = LoginHost.prepare()
        MMKV.initialize(app)
        // finished() reads the key built from this uid, "7_parent_course_finished", so a different
        // uid here would leave that key unread.
        AuthManager.instance.userInfo = UserInfo(uid = "7", userId = "7", age = 6)
        ConfigManager.instance.setVipState(0)
        // a one-minute video
        video = File(app.filesDir, "parent_course.mp4").apply { writeBytes(ByteArray(64)) }
        // Keyed by the same path that open() passes as video_url, so the screen's retriever sees a
        // 60000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000")
    }

    private fun open(): ParentCourseActivity {
        val intent = Intent(app, ParentCourseActivity::class.java)
            .putExtra("video_url", video.path)
            .putExtra("btn_h5_url", LoginHost.backend.url + "/h5/parentCourse")
            .putExtra("btn_text", "报名家长课")
        // setup() runs create, start, postCreate, resume and visible, so the screen is showing and
        // has begun its requests when this returns.
        return Robolectric.buildActivity(ParentCourseActivity::class.java, intent).setup().get()
    }

    /**
     * Reads false when the key is absent, so an unset flag and a cleared one look the same.
     */
    private fun finished() = MMKV.defaultMMKV().decodeBool("7_parent_course_finished", false)

    @Test
    fun watchingBuyingAndLeavingThroughTheRetainPopup() {
        // Starts from a known false value, so the nine-second check cannot pass or fail because of
        // a flag left from an earlier run.
        MMKV.defaultMMKV().encode("7_parent_course_finished", false)
        // Counts the popTransfer requests made before the screen opens; the wait below needs a
        // strictly larger count, so earlier requests to the same backend do not satisfy it.
        val popsAsked = LoginHost.backend.requests.count { it.path == "/api/feihua/v1/pub/popTransfer" }
        val activity = open()
        assertTrue(LoginHost.runUntil { LoginHost.backend.requests.count { it.path == "/api/feihua/v1/pub/popTransfer" } > popsAsked })
        // the answer reaches the screen
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()

        // nine seconds are not the course; eleven are
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        assertFalse(finished())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(finished())

        val buy = activity.findViewById<TextView>(R.id.earlyClassBtn)
        assertEquals("报名家长课", buy.text.toString())
        // Drops intents queued earlier, so the reads below see only what the click starts.
        shadowOf(app).clearNextStartedActivities()
        buy.performClick()
        assertEquals(PayWebViewActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        // A second read of null shows that the click started exactly one activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // back: the server's retain popup instead of leaving; its close leaves
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if no fragment has that tag or it is of another type.
        val popup = activity.supportFragmentManager.findFragmentByTag("parentsCourseRetainPop") as RouteDialogFragment<*>
        assertFalse(activity.isFinishing)
        val close = popup.requireView().findViewById<ImageView>(R.id.closeImgBtn)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        // isFinishing turns true as soon as finish() is called, before the activity is destroyed.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aUserWithTheCourseHasNoBuyButton() {
        // Set before open(), so the screen reads state 2 while it builds its layout.
        ConfigManager.instance.setVipState(2)
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.earlyClassBtnGroup).visibility)
    }
}
