package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunRenderView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.CourseTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // the extras the home puts for its first course (directly: the ui group table is not in the build yet)
        val intent = Intent(CourseTestHost.app, StartingVideoActivity::class.java)
            .putExtra("from", 0)
            .putExtra("video_url", "${CourseTestHost.backend.url}/media/trial-101.mp4")
            .putExtra("course_title", "静夜思")
            .putExtra("course_session_name", "第1课")
            .putExtra("video_ali_yun_id", "vod-trial-101")
        val activity = Robolectric.buildActivity(StartingVideoActivity::class.java, intent).setup().get()
        assertEquals("静夜思 第1课", activity.findViewById<TextView>(R.id.startingVideoTitle).text.toString())
        val player = activity.findViewById<AliyunRenderView>(R.id.startingVideoPlayer)
        CourseTestHost.waitFor { player.playerState.takeIf { it == IPlayer.started } }
        assertEquals(listOf("vod-trial-101"), vod.auths.values.toList())
        assertFalse(activity.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AliyunRenderView.DEFAULT_DURATION_MS + 500))
        assertTrue(activity.isFinishing)
    }
}
