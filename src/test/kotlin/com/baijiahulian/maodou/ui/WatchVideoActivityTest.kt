package com.baijiahulian.maodou.ui

import android.app.Application
import android.content.Intent
import android.widget.VideoView
import androidx.test.core.app.ApplicationProvider
import com.baijiahulian.maodou.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchVideoActivityTest {

    /** Started with the extras the recite result page gives /ui/WatchVideoActivity (directly: the ui group table is not in the build yet). */
    @Test
    fun playsTheRecitedVideoTheResultPagePasses() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), WatchVideoActivity::class.java)
            .putExtra("videoLocalPath", "/sdcard/recite/work.mp4")
            .putExtra("is_from_record", true)
        val activity = Robolectric.buildActivity(WatchVideoActivity::class.java, intent).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.watchVideoView))
        assertEquals("/sdcard/recite/work.mp4", video.videoPath)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
