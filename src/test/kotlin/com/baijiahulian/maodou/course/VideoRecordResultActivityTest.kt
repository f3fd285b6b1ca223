package com.baijiahulian.maodou.course

import android.app.job.JobScheduler
import android.view.View
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.course.CourseTestHost.app
import com.baijiahulian.maodou.course.CourseTestHost.waitFor
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.getWorkAudioPath
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.TosArea
import java.io.File

/**
 * The follow-read container's work (the entry "跟读" of the test package): when its session ends,
 * the recorded-work result page opens with the session's work; back is blocked, and "finish"
 * uploads the child's recording to object storage, reports it, and goes on to the result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class VideoRecordResultActivityTest {

    @Test
    fun theContainersSessionEndsOnItsWorkWhoseFinishUploadsTheRecordingAndReportsIt() {
        CourseTestHost.setUp()
        // a paused Choreographer leaves the PlayerViews' layout pass pending, and its barrier holds
        // back every message the main thread is sent (player events, the report's result)
        ShadowChoreographer.setPaused(false)
        AuthManager.instance.userInfo = UserInfo(uid = "55", userId = "55")
        val tos: TosArea = CourseTestHost.backend.area()
        System.setProperty("maodou.tosUrl", tos.url)
        StartHost.open<CourseActivity>(app, CourseTestHost.coursePostcard()).setup()
        waitFor { CourseManagerV3.getCourseFromCache(Constants.courseTitle) }
        // the child's recording, which the container's camera pipeline (no camera here) would leave
        val audio = File(FileUtils2.getWorkAudioPath()).apply { parentFile!!.mkdirs() }
        assertEquals(0, FFmpeg.execute("-y -f lavfi -i sine=frequency=500:duration=2 ${audio.path}"))

        // the container plays its main video to the end, and the session is done
        StartHost.open<SessionActivity>(app, CourseTestHost.sessionPostcard(7, 5)).setup()
        val intent = waitFor(30_000) {
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == VideoRecordResultActivity::class.java.name }
        }
        assertEquals(listOf(42, 71), listOf("opus_id", "session_id").map { intent.getIntExtra(it, 0) })

        val activity = Robolectric.buildActivity(VideoRecordResultActivity::class.java, intent).setup().get()
        activity.onBackPressed()
        assertTrue(!activity.isFinishing)
        activity.findViewById<View>(R.id.resultVideoFinishBtn).performClick()

        val key = "ops_audio/55/42/audio.wav"
        assertArrayEquals(audio.readBytes(), waitFor { tos.objects[key] })
        waitFor { CourseTestHost.courseArea.opusReports.firstOrNull { it == Pair(42, key) } }
        // then the work's video goes to the media service to be uploaded, and the result opens
        waitFor { activity.isFinishing.takeIf { it } }
        val jobs = app.getSystemService(JobScheduler::class.java)
        assertEquals(MediaTaskService::class.java.name, jobs.getPendingJob(1)!!.service.className)
        val result = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(71, result.getIntExtra("session_id", 0))
    }
}
