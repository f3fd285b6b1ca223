package com.baijiahulian.maodou.course

import android.app.job.JobScheduler
import android.content.Intent
import android.view.View
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.ui.ResultActivity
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
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.TosArea
import java.io.File

/**
 * The recorded-work result page: back is blocked, and "finish" uploads the child's recording to
 * object storage and reports it to the backend.
 */
@RunWith(RobolectricTestRunner::class)
class VideoRecordResultActivityTest {

    @Test
    fun finishUploadsTheRecordingToObjectStorageAndReportsIt() {
        CourseTestHost.setUp()
        // a paused Choreographer leaves the PlayerView's layout pass pending, and its barrier holds
        // back every message the main thread is sent (here the report's result)
        ShadowChoreographer.setPaused(false)
        AuthManager.instance.userInfo = UserInfo(uid = "55", userId = "55")
        val tos: TosArea = CourseTestHost.backend.area()
        System.setProperty("maodou.tosUrl", tos.url)
        val audio = File(FileUtils2.getWorkAudioPath()).apply { parentFile!!.mkdirs() }
        assertEquals(0, FFmpeg.execute("-y -f lavfi -i sine=frequency=500:duration=2 ${audio.path}"))
        val intent = Intent(CourseTestHost.app, VideoRecordResultActivity::class.java)
            .putExtra("opus_id", 41)
            .putExtra("course_id", 101)
            .putExtra("course_session_name", "第一周")
            .putExtra("session_id_key", 3)

        val activity = Robolectric.buildActivity(VideoRecordResultActivity::class.java, intent).setup().get()
        activity.onBackPressed()
        assertTrue(!activity.isFinishing)
        activity.findViewById<View>(R.id.resultVideoFinishBtn).performClick()

        val key = "ops_audio/55/41/audio.wav"
        assertArrayEquals(audio.readBytes(), CourseTestHost.waitFor { tos.objects[key] })
        CourseTestHost.waitFor { CourseTestHost.courseArea.opusReports.firstOrNull { it == Pair(41, key) } }
        // then the work's video goes to the media service to be uploaded, and the result opens
        CourseTestHost.waitFor { activity.isFinishing.takeIf { it } }
        val jobs = CourseTestHost.app.getSystemService(JobScheduler::class.java)
        assertEquals(MediaTaskService::class.java.name, jobs.getPendingJob(1)!!.service.className)
        assertEquals(ResultActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
