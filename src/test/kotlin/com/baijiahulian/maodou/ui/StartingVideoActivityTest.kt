/*
 * Opens StartingVideoActivity through its route with the extras the home passes, then checks three
 * things. The title joins the course title and session name with a space. Playback starts only
 * after a play auth is fetched for the given VOD id. The screen finishes once the player reaches
 * its end on the idled main looper. The fake backend's VodArea records each play-auth request,
 * which shows how the video was fetched.
 */
package com.baijiahulian.maodou.ui

import android.os.Looper
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunRenderView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.VodArea
import java.time.Duration

/** The starting video: played through its VOD play auth; the screen closes when it ends. */
@RunWith(RobolectricTestRunner::class)
class StartingVideoActivityTest {

    @Test
    fun theVideoPlaysThroughItsPlayAuthAndTheScreenClosesAtItsEnd() {
        CourseTestHost.setUp()
        val vod: VodArea = CourseTestHost.backend.area()
        // as the home opens its first course
        val activity = StartHost.open<StartingVideoActivity>(CourseTestHost.app, ARouter.getInstance().build("/ui/StartingVideoActivity")
            .withInt("from", 0)
            .withString("video_url", "${CourseTestHost.backend.url}/media/trial-101.mp4")
            .withString("course_title", "静夜思")
            .withString("course_session_name", "第1课")
            .withString("video_ali_yun_id", "vod-trial-101")).setup().get()
        // "静夜思" and "第1课" come from the two extras, joined by one space.
        assertEquals("静夜思 第1课", activity.findViewById<TextView>(R.id.startingVideoTitle).text.toString())
        val player = activity.findViewById<AliyunRenderView>(R.id.startingVideoPlayer)
        // takeIf yields null for any state but started, so the wait lasts until playback has
        // begun.
        CourseTestHost.waitFor { player.playerState.takeIf { it == IPlayer.started } }
        // Exactly one play auth was asked for, and it was for the id passed as video_ali_yun_id.
        assertEquals(listOf("vod-trial-101"), vod.auths.values.toList())
        assertFalse(activity.isFinishing)

        // Idles the main looper past the player's default duration, plus a 500 ms margin, so the
        // end-of-playback callback runs and the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AliyunRenderView.DEFAULT_DURATION_MS + 500))
        assertTrue(activity.isFinishing)
    }
}
