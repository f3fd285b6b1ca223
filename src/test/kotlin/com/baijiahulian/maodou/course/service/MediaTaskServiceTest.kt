package com.baijiahulian.maodou.course.service

import android.content.Intent
import android.os.Bundle
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.course.CourseTestHost
import com.baijiahulian.maodou.utils.FileUploadManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.CourseArea
import stubs.server.TosArea
import java.io.File

/**
 * The recorded work after a session: MediaTaskService mixes the child's recording under the
 * session video with ffmpeg, then uploads the work to object storage with a token from the
 * backend; a work whose upload failed stays queued and goes up when the home screen sends it
 * again (HomeActivity.checkUploadFileTask).
 */
@RunWith(RobolectricTestRunner::class)
class MediaTaskServiceTest {

    private lateinit var tos: TosArea
    private lateinit var dir: File

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        tos = CourseTestHost.backend.area()
        System.setProperty("maodou.tosUrl", tos.url)
        AuthManager.instance.userInfo = UserInfo(uid = "77", userId = "77")
        dir = File(CourseTestHost.app.cacheDir, "media").apply { mkdirs() }
    }

    @Test
    fun theRecordingIsMixedUnderTheVideoAndAFailedUploadGoesUpWhenSentAgain() {
        val video = File(dir, "session.mp4")
        val audio = File(dir, "reading.wav")
        ffmpeg("-y -f lavfi -i testsrc=size=64x48:rate=10 -f lavfi -i anullsrc=r=44100:cl=mono -t 3 -pix_fmt yuv420p -shortest ${video.path}")
        ffmpeg("-y -f lavfi -i sine=frequency=600:duration=1.5 ${audio.path}")
        val output = File(dir, "work.mp4")
        tos.dropNext.set(1)

        handle(Bundle().apply {
            putString("task", "mix_audio_and_video")
            putString("video_path", video.path)
            putString("audio_path", audio.path)
            putString("output_path", output.path)
            putInt("opus_id", 31)
            putString("course_id", "101")
            putInt("type", 1)
        })

        // the work is as long as the session video, with the reading in its sound
        val queued = CourseTestHost.waitFor { FileUploadManager.instance.getUploadList().firstOrNull()?.takeIf { output.length() > 0 } }
        assertEquals(output.path, queued.filePath)
        assertEquals(3.0, run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", output.path).trim().toDouble(), 0.1)
        assertTrue(volume(output, 0.2, 1.0) > volume(output, 1.8, 0.5) + 20)
        // the upload was cut off: nothing kept, the work stays queued
        Thread.sleep(500)
        assertTrue(tos.objects.isEmpty())
        val mixed = output.readBytes()

        handle(Bundle().apply {
            putString("task", "mix_video")
            putString("video_path", queued.filePath)
            putString("course_id", queued.courseId.toString())
            putInt("type", 1)
            putInt("opus_id", queued.opusId)
        })

        val key = "ops_video_mix/77/31/video.mp4"
        val kept = CourseTestHost.waitFor { tos.objects[key] }
        assertArrayEquals(mixed, kept)
        assertEquals(emptyList<String>(), tos.refused)
        assertTrue(FileUploadManager.instance.getUploadList().isEmpty())
        val area: CourseArea = CourseTestHost.backend.area()
        CourseTestHost.waitFor { area.opusReports.firstOrNull { it == Pair(31, key) } }
    }

    private fun handle(bundle: Bundle) {
        val service = Robolectric.buildService(MediaTaskService::class.java).create().get()
        val onHandleWork = MediaTaskService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        onHandleWork.invoke(service, Intent().putExtra("bundle", bundle))
    }

    private fun ffmpeg(command: String) = assertEquals(0, FFmpeg.execute(command))

    /** The mean volume (dB) of the sound from [start] for [length] seconds. */
    private fun volume(file: File, start: Double, length: Double): Double {
        val log = run("ffmpeg", "-ss", "$start", "-t", "$length", "-i", file.path, "-vn", "-af", "volumedetect", "-f", "null", "-")
        return Regex("mean_volume: (-?[0-9.]+|-inf) dB").find(log)!!.groupValues[1].toDoubleOrNull() ?: -200.0
    }

    private fun run(vararg command: String): String {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        return process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }
}
