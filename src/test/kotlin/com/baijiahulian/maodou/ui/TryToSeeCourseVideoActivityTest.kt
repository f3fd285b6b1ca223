/*
 * Plays a trial video from its trial URL with the trial length set to 3 seconds. The test checks
 * that playback starts only after a VOD play auth. It checks the countdown text at 100 ms and 1100
 * ms, and that the player is paused near the 2-second mark and stays paused. The main looper is
 * idled in steps, and the player's position and the countdown label both advance with that clock.
 */
package com.baijiahulian.maodou.ui

import android.content.Intent
import android.os.Looper
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.widget.AliyunRenderView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.CourseTestHost
import com.ixtavan.ei.config.ConfigManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.VodArea
import java.time.Duration

/** The trial video: played through its VOD play auth, and stopped when the trial time is up. */
@RunWith(RobolectricTestRunner::class)
class TryToSeeCourseVideoActivityTest {

    @Test
    fun theTrialVideoPlaysThroughItsPlayAuthAndStopsWhenTheTrialTimeIsUp() {
        CourseTestHost.setUp()
        // A trial of 3 seconds, so the label counts 2, then 1, before the stop.
        ConfigManager.instance.setTrySeeDuration(3)
        val vod: VodArea = CourseTestHost.backend.area()
        val intent = Intent(CourseTestHost.app, TryToSeeCourseVideoActivity::class.java)
            .putExtra("guideCourseRecourceH5", vod.trialUrl(101))

        val activity = Robolectric.buildActivity(TryToSeeCourseVideoActivity::class.java, intent).setup().get()
        val player = activity.findViewById<RelativeLayout>(R.id.tryToSeeRootLayout).getChildAt(0) as AliyunRenderView
        CourseTestHost.waitFor { player.playerState.takeIf { it == IPlayer.started } }
        // One play auth, for the id behind the trial URL of course 101.
        assertEquals(listOf("vod-trial-101"), vod.auths.values.toList())

        val time = activity.findViewById<TextView>(R.id.tryToSeeTimeTv)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // After 100 ms the first tick shows 2 seconds left.
        assertEquals("付费内容试看中，2秒后试看结束", time.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // 1100 ms in, the label shows 1 second left and playback is still running.
        assertEquals("付费内容试看中，1秒后试看结束", time.text.toString())
        assertEquals(IPlayer.started, player.playerState)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // the countdown of three shows 2 and 1, then the ten-second video stops at its second second
        assertEquals(IPlayer.paused, player.playerState)
        // About 2100 ms have been idled, so the position is allowed between 1900 and 2500 ms to
        // leave slack for the tick timing.
        assertTrue(player.currentPosition in 1900..2500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Five more seconds change nothing: once stopped, the trial does not resume by itself.
        assertEquals(IPlayer.paused, player.playerState)
    }
}
