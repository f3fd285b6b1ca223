/*
 * Opens WatchVideoActivity by route with the extras the recite result page passes, a local video
 * path, a recite result and the is_from_record flag. The test then checks through the VideoView
 * shadow that the path is set on the player and that playback was started.
 */
package com.baijiahulian.maodou.ui

import android.app.Application
import android.widget.VideoView
import androidx.test.core.app.ApplicationProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchVideoActivityTest {

    /** Opened through /ui/WatchVideoActivity with the extras the recite result page gives it. */
    @Test
    fun playsTheRecitedVideoTheResultPagePasses() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // ARouter must be initialised on this application before a route can be built and opened.
        ARouter.init(app)
        val activity = StartHost.open<WatchVideoActivity>(app, ARouter.getInstance().build("/ui/WatchVideoActivity")
            .withString("videoLocalPath", "/sdcard/recite/work.mp4")
            .withSerializable("recite_result", PictureReciteResult().data)
            .withBoolean("is_from_record", true)).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.watchVideoView))
        assertEquals("/sdcard/recite/work.mp4", video.videoPath)
        // START is the shadow's state after start() was called, so playback begins without a tap.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }
}
