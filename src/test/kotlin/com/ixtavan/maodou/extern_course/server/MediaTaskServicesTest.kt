/*
 * Runs the media task services' work methods directly, with real media made by mobile-ffmpeg and a
 * local course server standing in for the backend and object storage. handle builds a service and
 * calls its non-public onHandleWork by reflection, with the task's arguments packed in a Bundle
 * under "bundle". Results are then checked where the services put them: the uploaded object on the
 * server, an EventBus event and the output file's length. The file's streams are read with an
 * ffprobe process, and the WAV length comes from its header.
 */
package com.ixtavan.maodou.extern_course.server

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.arthenica.mobileffmpeg.FFmpeg
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.maodou.extern_course.oss.OssConfig
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.ExternCourseServer
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaTaskServicesTest {

    private lateinit var server: ExternCourseServer
    private lateinit var app: Application
    private lateinit var dir: File

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        AppConfig.init(app, "test", 0)
        MMKV.initialize(app)
        server = ExternCourseServer().start()
        BackendEnv.instance.apiUrl = server.url
        // Uploads go to the stub server, with this value sent as the host header.
        OssConfig.endpoint = server.url
        OssConfig.ipHostHeader = "example-static.oss.local"
        dir = File(app.cacheDir, "media").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aRecordingIsMixedUnderItsVideoAndUploadedUnderTheUsersKey() {
        // The user id 42 becomes part of the upload key.
        AuthManager.instance.userInfo = UserInfo(uid = "42", userId = "42")
        val video = File(dir, "read.mp4")
        val audio = File(dir, "read.wav")
        // A 2 s, 64×48, 10 fps test video, and a 3 s 500 Hz tone longer than the cut point.
        ffmpeg("-y -f lavfi -i testsrc=size=64x48:rate=10 -t 2 -pix_fmt yuv420p ${video.path}")
        ffmpeg("-y -f lavfi -i sine=frequency=500:duration=3 ${audio.path}")
        val output = File(dir, "mixed.mp4")

        handle(MediaTaskService::class.java, Bundle().apply {
            putString("task", "mix_audio_and_video")
            putString("video_path", video.path)
            putString("audio_path", audio.path)
            // The recording is cut at 1500 ms before it is mixed under the video.
            putLong("cut_timestamp", 1500)
            putString("output_path", output.path)
            putInt("opus_id", 7)
            putInt("type", 1)
        })

        // Storage prefix, then ops_video_mix, the user id 42, the opus_id 7 and a fixed file name.
        val key = "example-static/ops_video_mix/42/7/video.mp4"
        waitFor { server.objects[key] }
        // The stub holds exactly the bytes of the mixed file left on disk.
        assertArrayEquals(output.readBytes(), server.objects[key])
        // the picture of the video with the first 1.5 s of the recording as its sound
        val streams = probe(output)
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("codec_type=audio"))
        // A lazy match takes the first duration after the audio stream's codec_type line.
        val audioSeconds = Regex("codec_type=audio[\\s\\S]*?duration=([0-9.]+)").find(streams)!!.groupValues[1].toDouble()
        assertEquals(1.5, audioSeconds, 0.1)
        // The upload used a single token request.
        assertEquals(1, server.tokens.size)
    }

    @Test
    fun aReadPoemPieceIsCutFromItsRecordingAndPaddedToTheNextQuestion() {
        val recording = File(dir, "poem.wav")
        ffmpeg("-y -f lavfi -i sine=frequency=500:duration=4 ${recording.path}")
        val piece = File(dir, "piece.wav")
        // A thread-safe list, since the event may be posted from another thread while the test
        // reads it.
        val events = CopyOnWriteArrayList<CutAudioFileComplete>()
        val subscriber = object {
            @Subscribe
            fun onCut(event: CutAudioFileComplete) {
                events += event
            }
        }
        // Registered before the task runs so the event cannot be missed, and unregistered in
        // finally so later tests are not subscribed.
        EventBus.getDefault().register(subscriber)
        try {
            handle(ExternalMediaTaskService::class.java, Bundle().apply {
                putString("task", "cut_read_poem_item")
                putString("audio_path", recording.path)
                putInt("cut_question_id", 1002)
                putInt("cut_question_type", 104)
                putInt("cut_question_order", 2)
                // From 1000 ms to 2500 ms gives 1.5 s; the next question at 6000 ms minus the cut
                // point at 5200 ms adds 0.8 s, for the 2.3 s checked below.
                putInt("crop_start_time", 1000)
                putInt("crop_time", 2500)
                putLong("cut_nextpost_time", 6000)
                putLong("cut_timestamp", 5200)
                putString("output_path", piece.path)
                putBoolean("is_last", true)
            })
            val event = waitFor { events.firstOrNull() }
            // The duration is copied from the event, so only the success flag, id and path are
            // compared.
            assertEquals(CutAudioFileComplete(true, 1002, piece.path, event.duration), event)
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
        // 1.5 s cut from 1 s on, and 0.8 s of silence up to the next question
        assertEquals(2.3, wavSeconds(piece), 0.05)
    }

    private fun handle(service: Class<out Service>, bundle: Bundle) {
        // Builds and creates the service through Robolectric but does not start it; the work runs
        // on this thread through the reflected call.
        val instance = Robolectric.buildService(service).create().get()
        // getDeclaredMethod finds only methods declared on the given class, so each service class
        // must declare onHandleWork itself.
        val onHandleWork = service.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        onHandleWork.invoke(instance, Intent().putExtra("bundle", bundle))
    }

    /**
     * FFmpeg.execute returns 0 on success; anything else fails the test at once.
     */
    private fun ffmpeg(command: String) = assertEquals(0, FFmpeg.execute(command))

    private fun probe(file: File): String {
        // Runs an ffprobe found on the PATH, with errors merged into the output so a failure shows
        // in the assertion message.
        val process = ProcessBuilder("ffprobe", "-v", "error", "-show_streams", file.path).redirectErrorStream(true).start()
        return process.inputStream.bufferedReader().readText().also { process.waitFor() }
    }

    /** The length of a PCM WAV file from its header. */
    private fun wavSeconds(file: File): Double {
        // Starts after the 12-byte RIFF header and walks the chunks: each chunk is a 4-byte id, a
        // 4-byte little-endian size and then the body.
        val bytes = RandomAccessFile(file, "r").use { raf -> ByteArray(raf.length().toInt()).also { raf.readFully(it) } }
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var offset = 12
        var byteRate = 0
        while (offset + 8 <= bytes.size) {
            val id = String(bytes, offset, 4)
            val size = buffer.getInt(offset + 4)
            // The byte rate sits 8 bytes into the fmt body, after format, channels and sample
            // rate.
            if (id == "fmt ") byteRate = buffer.getInt(offset + 16)
            // Data size divided by byte rate; 32000 bytes/s and 73600 bytes would give 2.3 s.
            if (id == "data") return size.toDouble() / byteRate
            offset += 8 + size
        }
        throw AssertionError("no data in ${file.path}")
    }

    /**
     * Only polls every 50 ms for up to 60 s; unlike the looper-driving helpers, it does not move
     * the main looper.
     */
    private fun <T> waitFor(timeoutMs: Long = 60_000, what: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }
}
