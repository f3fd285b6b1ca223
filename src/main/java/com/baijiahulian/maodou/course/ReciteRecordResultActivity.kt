/*
 * Shows the outcome of a recitation and hands it on. initData takes the score, the recording and
 * the video to play from the intent, the stored recite scores and the files on disk. showScore and
 * initPlayer work from those fields, so initData must run first. The finish button goes straight
 * to the result screen when there is no recording. Otherwise it runs the upload, then the score
 * report, then the mix job. A failed upload or report brings up a dialog that turns the button
 * back on. Pausing and resuming stop and restart whichever players exist, together.
 */
package com.baijiahulian.maodou.course

import android.animation.ValueAnimator
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieOnCompositionLoadedListener
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.tos.UploadCallback
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.utils.getOpusVideoPath
import com.baijiahulian.maodou.utils.getWorkAudioPath
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_recite_record_result.*
import java.io.File

/**
 * Desc: 背诵作品结果页. The score fills its bar (with its sound, then a random praise of the
 * recitation), and the session video plays with the child's recitation beside it, both going back
 * to the start together (PlayerEventListener). Finish uploads the recitation to object storage,
 * reports it with the score, queues the recite work's video mix (type 6) and opens the session
 * result.
 */
class ReciteRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    private var videoPlayer: SimpleExoPlayer? = null
    /**
     * Stays null when the video is already the mixed work or no recording exists. In both cases
     * only the video plays.
     */
    var audioPlayer: SimpleExoPlayer? = null
    private var eventListener: PlayerEventListener? = null

    /** Between onPause and onResume; the players are held still then. */
    var wasPaused = false

    /**
     * Stays an empty Session when the intent has no "session" extra.
     */
    private var session = Session()
    private var sessionPosition = 0
    private var courseId = 0
    private var opusId = 0
    private var courseSessionName = ""
    private var videoPath = ""
    private var workAudioPath = ""
    /**
     * Stays 100 when no recite scores are stored.
     */
    private var score = 100

    override fun getLayout(): Int {
        return R.layout.activity_recite_record_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        showScore()
        initPlayer()
        reciteFinishBtn.setOnClickListenerWithEffect {
            // Turned off on the first tap so a second tap cannot start another upload. Only the
            // failure dialog turns it back on; success leaves the screen.
            reciteFinishBtn.isEnabled = false
            val audioFile = File(workAudioPath)
            if (audioFile.exists()) {
                uploadToOss(audioFile)
            } else {
                XLog.d(TAG, "音频文件不存在 $workAudioPath")
                goToResult()
            }
        }
    }

    private fun initData() {
        (intent.getSerializableExtra("session") as? Session)?.let { session = it }
        sessionPosition = intent.getIntExtra("session_position", 0)
        courseId = intent.getIntExtra("course_id", 0)
        // Falls back to the session's opusId when the extra is missing.
        opusId = intent.getIntExtra("opus_id", session.opusId)
        courseSessionName = intent.getStringExtra("course_session_name") ?: ""
        if (Constants.readPoemPoetry.isNotEmpty()) {
            // An integer average. Scores 90, 85 and 80 give 255 / 3 = 85. Scores 90 and 85 give
            // 175 / 2 = 87, because the fraction is dropped.
            score = Constants.readPoemPoetry.values.sumOf { it.score } / Constants.readPoemPoetry.size
        }
        workAudioPath = FileUtils2.getWorkAudioPath()
        // The mixed work once it is there, else the session video the recitation was made over
        val opusVideo = File(FileUtils2.getOpusVideoPath(opusId))
        videoPath = if (opusVideo.exists()) opusVideo.path
        else ResourceManager.getResourceFile(session.videoInfo.mainVideoUrl)?.absolutePath ?: ""
        XLog.d(TAG, "video: $videoPath audio: $workAudioPath score: $score opus: $opusId")
    }

    private fun showScore() {
        // Counts the score text up from 0 to the score over one second. A score of 87 shows every
        // value from 0 to 87.
        val animator = ValueAnimator.ofInt(0, score).apply {
            duration = 1000
            addUpdateListener { reciteScoreTv.text = getString(R.string.recite_result_score, it.animatedValue as Int) }
        }
        // The counter is handed to CompositionLoadListener, which receives it once the Lottie
        // composition has loaded.
        reciteScoreAv.addLottieOnCompositionLoadedListener(CompositionLoadListener(animator))
        // After the bar's sound, a praise of the recitation
        reciteScoreAv.addLottieOnCompositionLoadedListener(LottieOnCompositionLoadedListener {
            MediaUtil.getMediaPlayer()?.setOnCompletionListener(RandomPoemCompletionListener.instance)
        })
        reciteScoreAv.setAnimation("lottie/recite_progress.json")
        reciteScoreAv.playAnimation()
    }

    private fun initPlayer() {
        // With no video to show, no player is built. The pause, resume and destroy code uses safe
        // calls on both players for this reason.
        if (videoPath.isEmpty()) return
        val video = SimpleExoPlayer.Builder(this).build()
        videoPlayer = video
        reciteVideoView.player = video
        eventListener = PlayerEventListener(video, this).also { video.addListener(it) }
        video.prepare(createMediaSource(Uri.fromFile(File(videoPath))))
        video.playWhenReady = true
        // The mixed work carries the recitation already
        if (videoPath != FileUtils2.getOpusVideoPath(opusId) && File(workAudioPath).exists()) {
            // Plays the recording alongside the session video. It starts at the same moment, and
            // PlayerEventListener receives this screen to rewind the two together.
            audioPlayer = SimpleExoPlayer.Builder(this).build().apply {
                prepare(createMediaSource(Uri.fromFile(File(workAudioPath))))
                playWhenReady = true
            }
        }
    }

    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        // The user agent is built from the course module's app_name string.
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, resources.getString(com.baijiahulian.maodou.course.R.string.app_name))
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    //上传到oss
    private fun uploadToOss(file: File) {
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        // For example, uid 7 and opus 45 give the key "ops_audio/7/45/audio.wav".
        val key = "ops_audio/${AuthManager.instance.uid}/$opusId/audio.wav"
        TOSManager.uploadFile(key, file, object : UploadCallback {
            override fun onFailure(e: Exception) {
                XLog.d(TAG, "upload failed: $e")
                // The callback can arrive on any thread, so it moves to the main thread before
                // showing the dialog.
                runOnUiThread { showUploadFailedDialog() }
            }

            override fun onSuccess(key: String) {
                runOnUiThread {
                    // The score is reported only after the upload has succeeded. The mix job and
                    // the result screen wait until the report succeeds too. The subscription is
                    // added to compositeDisposable.
                    mViewModel.reportOssAudio(opusId, key, score).ioToMain()
                        .subscribe({
                            startMediaServiceTask(file.path)
                            goToResult()
                        }, {
                            XLog.d(TAG, "音频上报异常：$it")
                            showUploadFailedDialog()
                        }).addTo(compositeDisposable)
                }
            }
        })
    }

    // 启动背诵作品的合成任务 (type 6: the recite work)
    private fun startMediaServiceTask(audioPath: String) {
        // The mix goes over the session video, never over the mixed work it writes
        val sourceVideoPath = if (videoPath == FileUtils2.getOpusVideoPath(opusId))
            ResourceManager.getResourceFile(session.videoInfo.mainVideoUrl)?.absolutePath ?: ""
        else videoPath
        // When the session video is not on disk, no mix job is queued. The result screen still
        // opens.
        if (sourceVideoPath.isEmpty()) return
        val serviceIntent = Intent(this, MediaTaskService::class.java).apply {
            action = "com.baijiahulian.madou.upload"
            val bundle = Bundle()
            bundle.putString("task", "mix_audio_and_video")
            bundle.putInt("session_id", session.id)
            bundle.putString("video_path", sourceVideoPath)
            bundle.putString("audio_path", audioPath)
            // The output is written to the opus video path. On a later visit, initData finds that
            // file and plays it without a separate recording.
            bundle.putString("output_path", FileUtils2.getOpusVideoPath(opusId))
            bundle.putString("course_id", courseId.toString())
            bundle.putInt("type", 6)
            bundle.putInt("opus_id", opusId)
            putExtra("bundle", bundle)
        }
        // The work is queued with job id 1.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, serviceIntent)
    }

    private fun showUploadFailedDialog() {
        // Opens the "upload_fail" style dialog. Both of its buttons do the same thing: turn the
        // finish button back on and close the dialog.
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
            .withString("style", "upload_fail").navigation(this) as CommonStyleDialogFragment
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                reciteFinishBtn.isEnabled = true
                dialog.dismiss()
            }

            override fun onRightClick(v: View?) {
                reciteFinishBtn.isEnabled = true
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun goToResult() {
        startActivity(
            ResultActivity.getIntent(
                this, sessionPosition, session.id, session.type, session.questions.size, courseSessionName,
                courseId,
                intent.getIntExtra("week_type", 0),
                SessionActivity.pageTag,
                intent.getIntExtra("activity_id", 0),
                intent.getIntExtra("course_progress", 100),
                intent.getBooleanExtra("course_is_exp", false),
                false,
                intent.getIntExtra("session_id_key", 0),
            )
        )
        // Finished so that leaving the result screen does not come back to this one.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Only a resume that follows a pause restarts the players. The first onResume after
        // onCreate leaves them as initPlayer set them.
        if (wasPaused) {
            wasPaused = false
            videoPlayer?.playWhenReady = true
            audioPlayer?.playWhenReady = true
        }
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
        videoPlayer?.playWhenReady = false
        audioPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the praise listener from the shared MediaUtil player, so it does not outlive this
        // screen.
        MediaUtil.getMediaPlayer()?.setOnCompletionListener(null)
        // The listener is removed before the video player is released.
        eventListener?.let { videoPlayer?.removeListener(it) }
        videoPlayer?.release()
        audioPlayer?.release()
    }

    /**
     * Back is blocked; the finish button is the only way out.
     */
    override fun onBackPressed() {
    }

    companion object {
        const val TAG = "ReciteRecordResultActivity"
    }
}
