/*
 * Checks the New Year video flow: the view model gets a work id, MediaTaskService's mix_video task
 * uploads a generated clip to object storage and reports its key, and the event page's my-work
 * entry opens NewYearWorkActivity, which lists that work and plays the stored object.
 * CourseTestHost supplies the app and a backend, whose TosArea keeps uploaded objects by key and
 * whose NewYearArea records works by id. The storage URL is set both as a system property and on
 * the area before any upload, so both point at the same TosArea.
 */
package com.baijiahulian.maodou.activity.newyear

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.activity.newyear.utils.NewYearInjectorUtil
import com.baijiahulian.maodou.course.CourseTestHost
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.google.android.exoplayer2.ui.PlayerView
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewYearArea
import stubs.server.TosArea
import java.io.File

/**
 * The New Year activity: the child's video gets its work id, goes up to object storage and is
 * reported; "my work" on the New Year page then lists and plays it.
 */
@RunWith(RobolectricTestRunner::class)
class NewYearWorkTest {

    @Test
    fun theUploadedNewYearVideoIsListedAndPlayedFromTheEventPage() {
        CourseTestHost.setUp()
        // The userId 66 ends up in the storage key checked below.
        AuthManager.instance.userInfo = UserInfo(uid = "66", userId = "66")
        val tos: TosArea = CourseTestHost.backend.area()
        val area: NewYearArea = CourseTestHost.backend.area()
        System.setProperty("maodou.tosUrl", tos.url)
        area.storageUrl = tos.url

        // The factory builds the view model directly, with no activity, so its calls run against
        // the backend.
        val viewModel = NewYearInjectorUtil.getNewYearViewModelFactory().create(com.baijiahulian.maodou.activity.newyear.viewmodel.NewYearViewModel::class.java)
        val opusId = viewModel.getOpusId(2).blockingFirst().opusId
        // A second request for the same type must return the same id, so the work id is stable and
        // not issued anew on each call.
        assertEquals(opusId, viewModel.getOpusId(2).blockingFirst().opusId)
        val video = File(CourseTestHost.app.cacheDir, "newyear.mp4")
        // FFmpeg writes a 2-second 64×48 test pattern at 10 fps; a return of 0 means it succeeded.
        assertEquals(0, FFmpeg.execute("-y -f lavfi -i testsrc=size=64x48:rate=10 -t 2 -pix_fmt yuv420p ${video.path}"))
        val service = Robolectric.buildService(MediaTaskService::class.java).create().get()
        // onHandleWork is not public, so it is reached by reflection and run on the test thread
        // instead of through the job queue.
        MediaTaskService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent().putExtra("bundle", Bundle().apply {
                putString("task", "mix_video")
                putString("video_path", video.path)
                putString("course_id", "0")
                putInt("type", 4)
                // The opus id ties the upload to the work recorded under it.
                putInt("opus_id", opusId)
            }))
        // For example, opus id 5 gives activity_video_mix/66/5/video.mp4.
        val key = "activity_video_mix/66/$opusId/video.mp4"
        // The report arrives asynchronously, so the wait lasts until the work's videoKey equals
        // the expected key.
        CourseTestHost.waitFor { area.works[opusId]?.videoKey?.takeIf { it == key } }
        // The stored object must be exactly the file's length, so the whole file was uploaded.
        assertEquals(video.length().toInt(), tos.objects[key]!!.size)

        // the home opens the event page by the route its entry gives (RouteDistributor.navigateRoute: the route alone)
        val event = StartHost.open<NewYearEventActivity>(CourseTestHost.app, ARouter.getInstance().build("/newyear/NewYearEventActivity")).setup().get()
        event.findViewById<View>(R.id.myWorkTv).performClick()
        val next = shadowOf(event).nextStartedActivity
        assertEquals(NewYearWorkActivity::class.java.name, next.component!!.className)
        // Default 0 keeps a missing extra apart from the value 3 the page sends.
        assertEquals(3, next.getIntExtra("from", 0))

        val work = Robolectric.buildActivity(NewYearWorkActivity::class.java, next).setup().get()
        val list = work.findViewById<RecyclerView>(R.id.newYearWorkList)
        CourseTestHost.waitFor { list.adapter?.itemCount?.takeIf { it == 1 } }
        // With one work listed, the empty-state text is hidden.
        assertEquals(View.GONE, work.findViewById<TextView>(R.id.newYearWorkEmpty).visibility)
        val player = work.findViewById<PlayerView>(R.id.newYearWorkPlayerView).player!!
        // The player's item URI is the storage URL joined to the key, so it plays the object that
        // was uploaded.
        assertEquals("${tos.url}/$key", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }
}
