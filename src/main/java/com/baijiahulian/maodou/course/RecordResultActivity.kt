/*
 * Drives the poem result screen in three stages. First, initData reads the session from the intent
 * and builds the line list and the subtitle times. Then callCulInsertTime turns those times and
 * the recorded durations into insertMap. Finally, the 32 ms timer walks insertMap against the
 * video position to play each clip. insertMap is shared state: only callCulInsertTime fills it, it
 * needs videoDurationInMillis set first, and the timer and createWork both index it in step with
 * questionList. Finishing chains createWork, uploadToOss, the audio report, the background mix job
 * and loadShareDetail; each failure ends in the retry dialog or the result page.
 */
package com.baijiahulian.maodou.course

import android.net.Uri
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.mvvm.DialogCloseClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.tos.UploadCallback
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.course.data.InsertModel
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.vo.ShareDetailModel
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.baijiahulian.maodou.dialog.RecordResultShareDialog
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.adapter.PoetryAdapter
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.utils.getAudioDir
import com.baijiahulian.maodou.utils.getClipFileName
import com.baijiahulian.maodou.utils.getDelayedAudioPath
import com.baijiahulian.maodou.utils.getMixDir
import com.baijiahulian.maodou.utils.getOpusVideoPath
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_record_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Desc: 读诗作品结果页. The session video plays with the child's recorded lines, each put in at
 * the time callCulInsertTime gives it and played by a second player as the video passes it; the
 * poem list marks the line playing, and a line can be recorded again. Finish puts the lines into
 * one audio, uploads it to object storage, reports it, queues the work's video mix and offers the
 * share popup; closing it (or coming back from a share) opens the session result.
 */
class RecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    /**
     * Built in initPlayer, which onCreate runs before initData prepares it, so every later use
     * finds it set.
     */
    lateinit var videoExoPlayer: SimpleExoPlayer
    /**
     * One player reused for every clip: each new prepare replaces the clip it held, so at most one
     * recording sounds at a time.
     */
    private var audioExoPlayer: SimpleExoPlayer? = null
    private var eventListener: PlayerEventListener? = null

    val poetryAdapter = PoetryAdapter()

    /**
     * Set by onStop and cleared by onResume, so the video resumes only after a real stop, not on
     * the first resume.
     */
    var isOnPageStop = false //是否 onStop() 了
    /**
     * Read by callCulInsertTime. While it is still 0, every line is pushed to the previous line's
     * end, so the lines are packed back to back from time 0.
     */
    var videoDurationInMillis = 0L
    var isHasReadyAudioData = false
    var timer: Timer? = null
    /**
     * -1 means no line has played yet; playNextLineWhenDue moves it up by exactly one per step.
     */
    var currQuestionNum = -1

    private var session = Session()
    private var questionList: List<Question> = emptyList()
    /**
     * questionId to subtitle time in ms. A value that does not parse is stored as 0, and a line
     * with no timestamp content gets no entry, which callCulInsertTime also reads as 0.
     */
    private val delayTimeMap = mutableMapOf<Int, Long>()
    /**
     * Filled in questionList order, so entry i always belongs to questionList[i]; the timer and
     * createWork rely on that pairing.
     */
    private val insertMap = mutableListOf<InsertModel>()

    private var sessionId = 0
    private var sessionPosition = 0
    private var courseId = 0
    private var opusId = 0
    private var courseSessionName = ""
    private var videoPath = ""
    /**
     * Stays 100 when no line has a score; otherwise it is the integer average, e.g. scores 90 and
     * 85 give 175 / 2 = 87.
     */
    private var totalScore = 100
    private var shareDetail: ShareDetailModel? = null

    override fun getLayout(): Int {
        return R.layout.activity_record_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        poetryRv.layoutManager = LinearLayoutManager(this)
        poetryRv.adapter = poetryAdapter
        initPlayer()
        initData()
        poetryAdapter.setOnRecordClickListener(object : PoetryAdapter.OnRecordClickListener {
            override fun onClick(questionNum: Int) {
                // 重录这一句
                goToSessionActivity(questionNum, 1)
                // The page is finished so that the session opens a fresh copy once the line is
                // recorded again.
                finish()
            }
        })
        recordAgainIv.setOnClickListenerWithEffect {
            // 全部重录
            goToSessionActivity(-1, 2)
            finish()
        }
        recordCompleteIv.setOnClickListenerWithEffect {
            // Disabled so a second tap cannot start another work; a failed upload enables it again.
            recordCompleteIv.isEnabled = false
            showHideScoringLoading(true)
            createWork()
        }
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_follow_up_results_page")
    }

    private fun initPlayer() {
        videoPlayerView.useController = false
        videoExoPlayer = SimpleExoPlayer.Builder(this).build()
        videoPlayerView.player = videoExoPlayer
        // Kept in a field so onDestroy can remove the same listener before releasing the player.
        eventListener = PlayerEventListener(videoExoPlayer, this).also { videoExoPlayer.addListener(it) }
        audioExoPlayer = SimpleExoPlayer.Builder(this).build()
    }

    private fun initData() {
        (intent.getSerializableExtra("session") as? Session)?.let { session = it }
        sessionPosition = intent.getIntExtra("session_position", 0)
        sessionId = session.id
        courseId = intent.getIntExtra("course_id", 0)
        // An opus_id in the intent wins; without one the session's own opusId is used.
        opusId = intent.getIntExtra("opus_id", session.opusId)
        courseSessionName = intent.getStringExtra("course_session_name") ?: ""

        // 跟读的句子和它们在视频里的字幕时间
        questionList = session.questions.filter { it.type == 109 }
        questionList.forEach { q ->
            q.contents.firstOrNull { it.type == QContentType.STARTTIMESTAMP.value || it.type == QContentType.TIMESTAMP.value }
                ?.let { delayTimeMap[q.questionId] = it.value.toLongOrNull() ?: 0L }
        }
        poetryAdapter.setData(Constants.readPoemPoetry, questionList)
        if (Constants.readPoemPoetry.isNotEmpty()) {
            // Integer division, so the remainder is dropped.
            totalScore = Constants.readPoemPoetry.values.sumOf { it.score } / Constants.readPoemPoetry.size
        }

        // Empty when the video is not in the resource cache.
        videoPath = ResourceManager.getResourceFile(session.videoInfo.mainVideoUrl)?.absolutePath ?: ""
        XLog.debug(TAG, "video: $videoPath lines: ${questionList.size} score: $totalScore opus: $opusId")
        if (videoPath.isEmpty()) {
            // Nothing to play the lines over: straight to the result, which finishes this page.
            goToResult()
            return
        }
        // Set before prepare so the video starts as soon as it has buffered.
        videoExoPlayer.playWhenReady = true
        videoExoPlayer.prepare(createMediaSource(Uri.fromFile(File(videoPath))))
    }

    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, resources.getString(com.baijiahulian.maodou.course.R.string.app_name))
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * The same path is used by the timer and by createWork, so a clip that is recorded again is
     * picked up by both.
     */
    private fun clipOf(q: Question): File =
        File(FileUtils2.getAudioDir() + File.separator + "clip" + File.separator + FileUtils2.getClipFileName(q))

    /**
     * 计算每一句录音的插入时间: a line goes in where its subtitle shows, unless the line before
     * still plays then (it follows that one) or the lines after it would no longer fit before the
     * video ends (it moves up so that they do).
     */
    fun callCulInsertTime() {
        // Cleared so that a repeated call rebuilds the list instead of appending to it.
        insertMap.clear()
        var totalAudioTime = 0L
        questionList.forEach { q ->
            val model = InsertModel(delayTimeMap[q.questionId] ?: 0L, Constants.recordAudioDuringMap[q.questionId] ?: 0L, q.questionId)
            insertMap.add(model)
            // A line with no recorded duration counts as 0 ms.
            totalAudioTime += model.audioDuringTimeInMs
        }
        insertMap.forEachIndexed { index, model ->
            val previousEnd = if (index == 0) 0L else insertMap[index - 1].endTime
            var start = maxOf(model.subtitleTime, previousEnd)
            // At this point totalAudioTime is the sum of this line and every later line.
            if (videoDurationInMillis - start < totalAudioTime) {
                // previousEnd wins over the end-of-video slot, so lines never overlap, even if
                // they then run past the video's end.
                start = maxOf(previousEnd, videoDurationInMillis - totalAudioTime)
            }
            model.startTime = start
            model.endTime = start + model.audioDuringTimeInMs
            // Subtracting keeps the total equal to what the remaining lines need.
            totalAudioTime -= model.audioDuringTimeInMs
            XLog.debug(TAG, "$index 句的插入时间为：${model.startTime} 音频结束时间为：${model.endTime}")
        }
    }

    /**
     * Every 32 ms: once the video passes the next line's insert time, that line is marked in the
     * list and its recording plays.
     */
    fun startTimer3() {
        // Cancels the previous timer so only one ticks; a cancelled Timer cannot be rescheduled,
        // so a new one is built.
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's own thread; the players and the adapter are
                    // only touched on the UI thread.
                    runOnUiThread { playNextLineWhenDue() }
                }
            }, 0, 32)
        }
    }

    private fun playNextLineWhenDue() {
        val next = currQuestionNum + 1
        // Both bounds are checked, since insertMap stays empty until callCulInsertTime has run.
        if (next >= questionList.size || next >= insertMap.size) return
        if (videoExoPlayer.currentPosition < insertMap[next].startTime) return
        // Only one line per tick: if the video jumped past several lines, they are marked and
        // played one per 32 ms tick.
        currQuestionNum = next
        poetryAdapter.notifyItemState(currQuestionNum)
        val clip = clipOf(questionList[next])
        // A line with no clip is still marked in the list, but nothing plays for it.
        if (clip.exists()) {
            audioExoPlayer?.apply {
                prepare(createMediaSource(Uri.fromFile(clip)))
                playWhenReady = true
            }
        }
    }

    private fun goToSessionActivity(questionNum: Int, sessionRecoveryMode: Int) {
        if (sessionRecoveryMode == 2) {
            // Mode 2 drops every duration, so the next result page times all lines from scratch.
            Constants.recordAudioDuringMap.clear()
        }
        // The session starts again just before the line to record, so the line's lead-in plays.
        var position = -1
        if (questionNum in questionList.indices) {
            val q = questionList[questionNum]
            // Drops only this line's duration; the other lines keep theirs.
            Constants.recordAudioDuringMap.remove(q.questionId)
            // One before the line's place in the full question list, e.g. a line at session index
            // 5 gives 4. A line first in the session gives -1, the same value that a full
            // re-record sends.
            position = session.questions.indexOfFirst { it.questionId == q.questionId } - 1
        }
        ARouter.getInstance().build("/course/SessionActivity")
            .withInt("session_id", sessionId)
            .withString("course_session_name", courseSessionName)
            .withInt("session_position_key", sessionPosition)
            .withInt("question_position_key", position)
            .withInt("course_id", courseId)
            .withInt("session_recovery_mode_key", sessionRecoveryMode)
            .withInt("activity_id", intent.getIntExtra("activity_id", 0))
            .withInt("session_id_key", intent.getIntExtra("session_id_key", 0))
            .navigation(this)
    }

    /**
     * 录音合成 -> 上传 -> 上报: each line is moved to its insert time and the lines are mixed into
     * one audio.
     */
    private fun createWork() {
        // FFmpeg and file work block, so they run on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_synthetic_audio")
            // A line drops out when it has no clip, has no insert time, or its delay did not
            // succeed.
            val delayed = questionList.indices.mapNotNull { index ->
                val clip = clipOf(questionList[index])
                if (!clip.exists() || index >= insertMap.size) return@mapNotNull null
                val output = FileUtils2.getDelayedAudioPath(questionList[index])
                File(output).parentFile?.mkdirs()
                // done is read right after delayAudioSync returns, so it is true only if onSuccess
                // ran before that return.
                var done = false
                // Pads the clip by its insert time so that it starts at that point in the mix.
                FFMpegUtil.delayAudioSync(clip.path, insertMap[index].startTime, output, object : FFMpegUtil.SynthesisCallback {
                    override fun onSuccess(output: String?) {
                        done = true
                    }

                    override fun onFailed() {
                    }
                })
                output.takeIf { done }
            }
            // One mix file per opus. Deleting it first stops an earlier mix from being taken as
            // this one.
            val work = File(FileUtils2.getMixDir(), "read_poem_$opusId.wav")
            work.parentFile?.mkdirs()
            work.delete()
            // An empty path, from no lines or a failed mix, is handled as a failure.
            val mixed = if (delayed.isEmpty()) "" else FFMpegUtil.mixAudio(delayed, work.path)
            // The dialog and the upload start are handled on the main thread.
            withContext(Dispatchers.Main) {
                if (mixed.isEmpty()) {
                    XLog.debug(TAG, "no audio to upload: ${delayed.size} lines")
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                } else {
                    uploadToOss(File(mixed))
                }
            }
        }
    }

    //上传到oss
    private fun uploadToOss(file: File) {
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        // Every attempt for the same user and opus uses the same key.
        val key = "ops_audio/${AuthManager.instance.uid}/$opusId/audio.wav"
        TOSManager.uploadFile(key, file, object : UploadCallback {
            override fun onFailure(e: Exception) {
                XLog.debug(TAG, "upload failed: $e")
                // The callback thread is not the UI thread here, so views are changed only inside
                // runOnUiThread.
                runOnUiThread {
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                }
            }

            override fun onSuccess(key: String) {
                runOnUiThread {
                    // The server gets the stored key and the averaged score.
                    mViewModel.reportOssAudio(opusId, key, totalScore).ioToMain()
                        .subscribe({
                            XLog.debug(TAG, "音频上报完成，准备生成视频")
                            // The mix job is given the local file, not the uploaded key.
                            startMediaServiceTask(file.path)
                            // The loading view stays up until the share detail answers.
                            loadShareDetail()
                        }, {
                            XLog.debug(TAG, "音频上报异常：$it")
                            showHideScoringLoading(false)
                            showUploadFailedDialog()
                        }).addTo(compositeDisposable)
                }
            }
        })
    }

    // 启动后台合成视频任务: the lines under the session video, uploaded when mixed
    private fun startMediaServiceTask(audioPath: String) {
        val serviceIntent = Intent(this, MediaTaskService::class.java).apply {
            action = "com.baijiahulian.madou.upload"
            val bundle = Bundle()
            bundle.putString("task", "mix_audio_and_video")
            bundle.putInt("session_id", sessionId)
            bundle.putBoolean("task_auto_upload", true)
            bundle.putString("video_path", videoPath)
            bundle.putString("audio_path", audioPath)
            // cut_timestamp 0 and type 1 are passed to MediaTaskService as they are.
            bundle.putLong("cut_timestamp", 0L)
            bundle.putString("output_path", FileUtils2.getOpusVideoPath(opusId))
            bundle.putString("course_id", courseId.toString())
            bundle.putInt("type", 1)
            bundle.putInt("opus_id", opusId)
            putExtra("bundle", bundle)
        }
        // JobIntentService needs one job id for all work enqueued to the same service class.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, serviceIntent)
    }

    /** The work's share page; without one the page goes straight to the result. */
    private fun loadShareDetail() {
        // On success the share popup opens; on error the page goes straight to the result.
        mViewModel.shareDetail(opusId).ioToMain().subscribe({
            shareDetail = it
            showHideScoringLoading(false)
            showShareDialog()
        }, {
            XLog.debug(TAG, "no share detail: $it")
            goToResult()
        }).addTo(compositeDisposable)
    }

    private fun showShareDialog() {
        val fragment = ARouter.getInstance().build("/dialog/RecordResultShareDialog")
            .withParcelable(RecordResultShareDialog.SHARE_POP, intent.getParcelableExtra("share_pop") ?: SpecialPopModel())
            .withString(RecordResultShareDialog.SHARE_COURSE_COVER, shareDetail?.imageUrl ?: "")
            .withString(RecordResultShareDialog.SHARE_COURSE_NAME, session.name.ifEmpty { courseSessionName })
            .withInt(RecordResultShareDialog.SHARE_COURSE_SCORE, totalScore)
            .navigation(this) as? BaseDialogFragment<*>
        // navigation gives no dialog fragment when the route is not found or the type differs, so
        // the page moves on to the result instead.
        if (fragment == null) {
            goToResult()
            return
        }
        fragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                share(1) // 朋友圈
            }

            override fun onMiddleClick(v: View?) {
                // The middle button shares with scene 0, the same scene as the right button.
                share(0)
            }

            override fun onRightClick(v: View?) {
                share(0) // 微信好友
            }
        }
        fragment.dialogCloseClickListener = object : DialogCloseClickListener {
            override fun closeClick() {
                // Dismissed first, then goToResult finishes the page.
                fragment.dismiss()
                goToResult()
            }
        }
        fragment.show(supportFragmentManager, "sharedialog")
    }

    private fun share(scene: Int) {
        // Without a share detail the tap does nothing.
        val detail = shareDetail ?: return
        ShareHelper.share(scene, detail.url, detail.imageUrl, detail.title, detail.desc)
    }

    private fun showUploadFailedDialog() {
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
            .withString("style", "upload_fail").navigation(this) as CommonStyleDialogFragment
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                // Both buttons enable finish again so a new tap reruns the whole createWork chain.
                recordCompleteIv.isEnabled = true
                dialog.dismiss()
            }

            override fun onRightClick(v: View?) {
                recordCompleteIv.isEnabled = true
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun goToResult() {
        startActivity(
            ResultActivity.getIntent(
                this, sessionPosition, sessionId, session.type, session.questions.size, courseSessionName,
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
        finish()
    }

    // 打开/关闭 loading
    private fun showHideScoringLoading(isShow: Boolean, @StringRes tipResId: Int = R.string.works_scoring) {
        loadingCl.visibility = if (isShow) View.VISIBLE else View.GONE
        // Clickable while shown, so taps do not reach the buttons beneath it.
        loadingCl.isClickable = isShow
        if (isShow) {
            // The animation is loaded again on each show, since hiding cancels it.
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingAv.cancelAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isOnPageStop) {
            isOnPageStop = false
            videoExoPlayer.playWhenReady = true
        }
        // Back from WeChat after a share went out: on to the result.
        if (ShareHelper.isSharing) {
            ShareHelper.isSharing = false
            goToResult()
        }
    }

    override fun onStop() {
        super.onStop()
        isOnPageStop = true
        // Pauses both players and stops the line timer while the page is hidden.
        timer?.cancel()
        videoExoPlayer.playWhenReady = false
        audioExoPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is stopped before the players are released, so no tick can reach a released
        // player.
        timer?.cancel()
        // The listener is removed before release so it gets no more events.
        eventListener?.let { videoExoPlayer.removeListener(it) }
        videoExoPlayer.release()
        audioExoPlayer?.release()
    }

    /**
     * Back is blocked; finish, record again or a line's re-record are the ways out.
     */
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Log tag for every XLog call on this page.
         */
        const val TAG = "RecordResultActivity"
    }
}
