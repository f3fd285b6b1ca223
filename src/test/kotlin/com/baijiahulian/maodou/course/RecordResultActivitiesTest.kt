/*
 * Robolectric tests for RecordResultActivity, ActiveRecordResultActivity,
 * ReciteRecordResultActivity and RecordResultShareDialog, each given a hand-built read-poem
 * session instead of one a session produced. setUp shares state between them: user 55, the
 * object-storage stub's URL in a system property, a file that is not a video as the session's main
 * video, the line scores in Constants.readPoemPoetry, and a cleared
 * Constants.recordAudioDuringMap. line() writes each line's recorded clip with FFmpeg where the
 * page looks for it. After the finish button is clicked, the tests wait for the object under
 * ops_audio/<user>/<opus>/audio.wav in the stub and for the matching opus report.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.StartHost
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.v3.QBaseContent
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.dialog.RecordResultShareDialog
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.mvvm.DialogCloseClickListener
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.getAudioDir
import com.baijiahulian.maodou.utils.getMixDir
import com.baijiahulian.maodou.utils.getClipFileName
import com.baijiahulian.maodou.utils.getWorkAudioPath
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.TosArea
import java.io.File
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The work result pages that no session reaches (the route group "course"): each is opened with
 * what a session would hand it, plays its local files, and finish uploads the child's recording and
 * reports it; the share popup of a work, with no WeChat on the device.
 */
@RunWith(RobolectricTestRunner::class)
class RecordResultActivitiesTest {
    /**
     * The stub's object store: objects holds uploaded bytes by key, and dropNext is how many
     * coming uploads it cuts off.
     */
    private lateinit var tos: TosArea
    private lateinit var video: File

    @Before
    fun setUp() {
        CourseTestHost.setUp()
        // a paused Choreographer leaves the PlayerView's layout pass pending, and its barrier holds
        // back every message the main thread is sent (player events, fragments, Rx results)
        ShadowChoreographer.setPaused(false)
        // Uid 55 appears in every upload key below; the nickname appears in the share popup's
        // text.
        AuthManager.instance.userInfo = UserInfo(uid = "55", userId = "55", nickName = "小明")
        tos = CourseTestHost.backend.area()
        // The uploads in these tests are checked on tos, which is reached through this property.
        System.setProperty("maodou.tosUrl", tos.url)
        // the session's video, which this host's player cannot read: the page places the lines
        // without its length (PlayerEventListener's error branch)
        video = File(CourseTestHost.app.filesDir, "session_main.mp4").apply { writeText("not a video") }
        Constants.readPoemPoetry.clear()
        // The keys 1 and 2 match the lines' indexes. The recite page shows their mean, (90 + 80) /
        // 2 = 85.
        Constants.readPoemPoetry[1] = PoemScore(SpannableStringBuilder("床前明月光，"), 90)
        Constants.readPoemPoetry[2] = PoemScore(SpannableStringBuilder("疑是地上霜。"), 80)
        // Cleared here because line() fills it by question id for each session built.
        Constants.recordAudioDuringMap.clear()
    }

    /** A read-poem session: two lines whose subtitles show at 500 and 1200 ms, each recorded (0.5 s). */
    private fun readPoemSession(): Session = Session().apply {
        id = 3
        name = "静夜思"
        // The opus id becomes part of the upload key, for example ops_audio/55/41/audio.wav.
        opusId = 41
        videoInfo.mainVideoUrl = video.path
        questions = mutableListOf(line(11, 1, 500), line(12, 2, 1200))
    }

    private fun line(id: Int, index: Int, subtitleMs: Long) = Question().apply {
        this.id = id
        questionId = id
        type = 109
        this.index = index
        // The subtitle's time is carried as a "startTimestamp" content whose value is the
        // milliseconds as text.
        contents = mutableListOf(QBaseContent().apply { type = "startTimestamp"; value = subtitleMs.toString() })
        // The clip's path is the audio dir, then "clip", then the name FileUtils2 derives from
        // this question, so the page finds the recording there.
        val clip = File(FileUtils2.getAudioDir() + File.separator + "clip" + File.separator + FileUtils2.getClipFileName(this))
        clip.parentFile!!.mkdirs()
        // Writes a 0.5 s sine at 400 + id Hz (411 and 412 here) at 8 kHz, with no metadata and
        // bitexact output; exit code 0 means FFmpeg succeeded.
        assertEquals(0, FFmpeg.execute("-y -f lavfi -i sine=frequency=${400 + id}:duration=0.5 -ar 8000 -map_metadata -1 -fflags +bitexact ${clip.path}"))
        // Each line's recorded length is 500 ms, matching the clip.
        Constants.recordAudioDuringMap[id] = 500L
    }

    private fun readPoemIntent(session: Session) = Intent(CourseTestHost.app, RecordResultActivity::class.java)
        .putExtra("session", session as Serializable)
        .putExtra("session_position", 0)
        .putExtra("course_id", 101)
        .putExtra("opus_id", session.opusId)
        .putExtra("course_session_name", "第一周")
        .putExtra("session_id_key", 3)

    /** Seconds of PCM in a WAV file. */
    private fun wavSeconds(bytes: ByteArray): Double {
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // Skips the 12-byte RIFF header, so that `at` starts on the first chunk.
        var at = 12
        var byteRate = 0
        // Each chunk is a 4-byte id and a 4-byte little-endian size, followed by size bytes of
        // body.
        while (at + 8 <= bytes.size) {
            val id = String(bytes, at, 4)
            val size = buffer.getInt(at + 4)
            if (id == "fmt ") byteRate = buffer.getInt(at + 12)
            if (id == "data") return size.toDouble() / byteRate
            // Moves past this chunk's header and body to the next chunk.
            at += 8 + size
        }
        // A file with no data chunk fails the test.
        throw AssertionError("no data chunk")
    }

    @Test
    fun theReadPoemResultPutsTheLinesOneAfterAnotherWhenTheVideoFailsAndUploadsThem() {
        val activity = Robolectric.buildActivity(RecordResultActivity::class.java, readPoemIntent(readPoemSession())).setup().get()
        // The player's first item is the session's main video file.
        assertEquals(video.toURI().path, activity.videoExoPlayer.currentMediaItem!!.playbackProperties!!.uri.path)
        // the video fails: the lines are placed all the same, one after another from the start
        CourseTestHost.waitFor { activity.isHasReadyAudioData.takeIf { it } }
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.poetryRv).adapter!!.itemCount)

        // Finishing starts the mix of the lines and its upload.
        activity.findViewById<View>(R.id.recordCompleteIv).performClick()

        // the lines, one after another, mixed into one take longer than a line
        val key = "ops_audio/55/41/audio.wav"
        // Up to 60 s for the mix and the upload together.
        val work = CourseTestHost.waitFor(60_000) { tos.objects[key] }
        assertTrue(wavSeconds(work) > 0.75)
        // The report pairs the opus id with the uploaded key.
        CourseTestHost.waitFor { CourseTestHost.courseArea.opusReports.firstOrNull { it == Pair(41, key) } }
    }

    @Test
    fun theActivityCourseWorkPageStartsByItsRoute() {
        // Opened through its ARouter path, with the session as a parcelable and the course id.
        val screen = StartHost.open<ActiveRecordResultActivity>(CourseTestHost.app, ARouter.getInstance()
            .build("/course/ActiveRecordResultActivity").withParcelable("session", readPoemSession()).withInt("course_id", 101))
        // the manifest declares it, so a device starts it
        assertEquals(ActiveRecordResultActivity::class.java.name,
            CourseTestHost.app.packageManager.resolveActivity(screen.intent, 0)!!.activityInfo.name)
        // With these extras the page stays open after setup.
        assertFalse(screen.setup().get().isFinishing)
    }

    @Test
    fun theSharePopupNamesTheWorkAndSharesNothingWithoutWeChat() {
        val host = Robolectric.buildActivity(RecordResultActivity::class.java, readPoemIntent(readPoemSession())).setup().get()
        // The dialog comes from its route with a pop of type 3, five new courses, the course name
        // and a score of 85.
        val dialog = ARouter.getInstance().build("/dialog/RecordResultShareDialog")
            .withParcelable(RecordResultShareDialog.SHARE_POP, SpecialPopModel(popType = 3, newCourseCount = 5))
            .withString(RecordResultShareDialog.SHARE_COURSE_NAME, "静夜思")
            .withInt(RecordResultShareDialog.SHARE_COURSE_SCORE, 85)
            .navigation(host) as RecordResultShareDialog
        var closed = false
        dialog.btnOnClickListener = object : BtnOnClickListener {
            // The right button shares the work's link through ShareHelper.
            override fun onRightClick(v: View?) = ShareHelper.share(0, "http://127.0.0.1/opus/share/41", "", "静夜思", "")
        }
        dialog.dialogCloseClickListener = object : DialogCloseClickListener {
            override fun closeClick() {
                closed = true
            }
        }
        // The dialog's view exists only after the fragment manager has run it, hence the wait.
        dialog.show(host.supportFragmentManager, "sharedialog")
        val view = CourseTestHost.waitFor { dialog.view }
        assertEquals("静夜思", view.findViewById<TextView>(R.id.recordShareName).text.toString())
        // The line joins the user's nickname with the pop's newCourseCount of 5.
        assertEquals("小明已经学完了5节新课", view.findViewById<TextView>(R.id.recordShareContentLineOne).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.recordShareToShareFriendBtn).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.recordShareToShareBtn).visibility)

        // no WeChat on the device: the share to a friend goes nowhere
        view.findViewById<View>(R.id.recordShareToShareFriendBtn).performClick()
        // About 2 s of main-looper time in 50 ms steps, with short real sleeps so the share's
        // other threads can post their results.
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // The share ends without anything left in progress.
        assertFalse(ShareHelper.isSharing)
        view.findViewById<View>(R.id.closeImgBtn).performClick()
        assertTrue(closed)
    }

    @Test
    fun aFailedUploadShowsTheFailurePopupAndReportsNothing() {
        // The next 100 uploads are cut off, so every upload attempt during this test fails.
        tos.dropNext.set(100)
        // Opus 43 gives this test its own upload key and mix file name.
        val activity = Robolectric.buildActivity(RecordResultActivity::class.java, readPoemIntent(readPoemSession().apply { opusId = 43 })).setup().get()
        CourseTestHost.waitFor { activity.isHasReadyAudioData.takeIf { it } }

        activity.findViewById<View>(R.id.recordCompleteIv).performClick()

        // The failure popup is found by its fragment tag.
        CourseTestHost.waitFor(60_000) { activity.supportFragmentManager.findFragmentByTag("CommonStyleDialogFragment") }
        // From here on, uploads are no longer cut off.
        tos.dropNext.set(0)
        // the lines were mixed; it is their upload that failed
        assertTrue(File(FileUtils2.getMixDir(), "read_poem_43.wav").exists())
        assertNull(tos.objects["ops_audio/55/43/audio.wav"])
        assertTrue(CourseTestHost.courseArea.opusReports.none { it.first == 43 })
        assertFalse(activity.isFinishing)
        // The finish button stays disabled after the failure, and the page stays open.
        assertFalse(activity.findViewById<View>(R.id.recordCompleteIv).isEnabled)
    }

    @Test
    fun theReciteResultShowsTheScorePlaysTheRecitationAndUploadsIt() {
        // The recitation is read from the work audio path, so it is written there first.
        val recitation = File(FileUtils2.getWorkAudioPath()).apply { parentFile!!.mkdirs() }
        assertEquals(0, FFmpeg.execute("-y -f lavfi -i sine=frequency=500:duration=1 -ar 8000 -map_metadata -1 -fflags +bitexact ${recitation.path}"))
        // Opus 42 gives the upload key ops_audio/55/42/audio.wav.
        val session = readPoemSession().apply { opusId = 42 }
        val intent = Intent(CourseTestHost.app, ReciteRecordResultActivity::class.java)
            .putExtra("session", session as Serializable)
            .putExtra("course_id", 101)
            .putExtra("opus_id", 42)
            .putExtra("course_session_name", "第一周")

        val activity = Robolectric.buildActivity(ReciteRecordResultActivity::class.java, intent).setup().get()
        // the score of the two lines fills its bar: (90 + 80) / 2
        CourseTestHost.waitFor { activity.findViewById<TextView>(R.id.reciteScoreTv).text.toString().takeIf { it == "85分" } }
        // the recitation is played beside the session video
        assertEquals(recitation.toURI().path, activity.audioPlayer!!.currentMediaItem!!.playbackProperties!!.uri.path)

        activity.findViewById<View>(R.id.reciteFinishBtn).performClick()

        val key = "ops_audio/55/42/audio.wav"
        // The uploaded object is byte for byte the recitation file: it goes up without being
        // mixed.
        assertTrue(recitation.readBytes().contentEquals(CourseTestHost.waitFor(60_000) { tos.objects[key] }))
        CourseTestHost.waitFor { CourseTestHost.courseArea.opusReports.firstOrNull { it == Pair(42, key) } }
    }
}
