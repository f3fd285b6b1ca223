/*
 * Shows a recording result page that plays either the mixed video of the student's work or, if
 * that is not ready, an MV looped by ExoPlayer with the recorded work audio played alongside
 * through MediaUtil. initData fills every path and id from the launching intent and the cached
 * course during onCreate, before any player exists. The player is built in onStart (API 24+) or
 * onResume, and playTogether starts playback after the first rendered frame and again after
 * returning from onStop, which onPageStop tracks. The finish button uploads the work audio through
 * TOSManager, reports the key through the view model, queues a MediaTaskService mix job and opens
 * ResultActivity; any failure shows a dialog that re-enables the button.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.tos.UploadCallback
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_video_record_result.*
import java.io.File
import java.lang.ref.WeakReference

/**
 * Desc:录屏结果页
 */
class VideoRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    /**
     * Built once by initPlayer and released in onDestroy; the null check in initPlayer keeps
     * onStart and onResume from creating a second one.
     */
    private var player: SimpleExoPlayer? = null

    private var sessionId: Int = 0 //记录当前session的id
    private var courseId: Int = 0 //当前课程的courseId
    /**
     * Used in the upload key, the reported audio, the opus video path and the service bundle; 0
     * when the intent lacks the extra.
     */
    private var opusId: Int = 0 //学生作品id
    private var resource: CourseResourceV3? = null
    private var courseModel: CourseModelV3? = null
    private var session: Session? = null
    /**
     * Only forwarded to ResultActivity, together with sessionType.
     */
    private var sessionPosition = 0
    private var sessionType = 0

    private var delayTime: Long = 0L //声音延迟播放时间
    /**
     * Cleared by onResume, which then restarts playback; while true, VideoEventListener ignores
     * every player state change.
     */
    private var onPageStop = false //是否 onStop() 了
    /**
     * Set only when the MV fallback is chosen, so that playTogether also starts the work audio.
     */
    private var isPlayMv = false //是否是播放mv

    /**
     * Kept so onDestroy can remove it; since initPlayer sets it together with player, its presence
     * is what gates the release.
     */
    private var eventListener: VideoEventListener? = null

    private  var mvPath: String = "" //MV视频地址
    private var videoPath: String ="" //合成视频地址
    /**
     * initData may swap it for zip_dynamic.wav when that file exists and is non-empty.
     */
    private var workAudioPath: String = "" //音频地址
    /**
     * Appended to the report course label and passed to ResultActivity.
     */
    private var courseSessionName: String = ""


    override fun getLayout(): Int {
        return R.layout.activity_video_record_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * initData runs first so workAudioPath and courseSessionName are filled before the click
     * handler and the entry report read them. It may already call goToResult, and the rest of
     * onCreate still runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        resultVideoFinishBtn.setOnClickListenerWithEffect {
            // Disabled so a second tap cannot start another upload; either button of the
            // failure dialog enables it again.
            resultVideoFinishBtn.isEnabled = false
            XLog.debug(TAG, "click to finished")
            // Only an existing file starts the upload; otherwise only a log line is written.
            val audioFile = File(workAudioPath)
            if(audioFile.exists()){
                uploadToOss(audioFile)
            }else{
                XLog.debug(TAG, "音频文件不存在")
            }

            val map = hashMapOf<String, String>()
            // substringBefore keeps the whole title when it has no underscore; for "Day1_Intro"
            // with session name "Song" the label is "Day1Song".
            map["course"] = Constants.courseTitleForReport.substringBefore("_")
                .plus(courseSessionName)
            ReportConstants.report(
                "follow_up_results_page_finish", ReportConstants.createJSONObject(map)
            )
        }


        runOnUiThread {
            MediaUtil.playMp3("record_result_tips.mp3", 1)
        }

        val map = hashMapOf<String, String>()
        map["condition"] = "普通结果页"
        map["course"] = Constants.courseTitleForReport.substringBefore("_").plus(courseSessionName)
        ReportConstants.report("enter_follow_up_results_page", ReportConstants.createJSONObject(map))
    }

    /**
     * On API 24 and up the player is built in onStart and below 24 in onResume, following the
     * usual ExoPlayer lifecycle split.
     */
    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT >= 24) {
            initPlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT < 24 || player == null) {
            initPlayer()
        }
        // False on the first resume, where onRenderedFirstFrame starts playback instead.
        if (onPageStop) {
            onPageStop = false
            playTogether()
        }
    }


    override fun onStop() {
        super.onStop()
        onPageStop = true
        // Rewinding to 0 while pausing lets the video restart from its beginning on return, in
        // step with playAudio restarting the audio.
        player?.seekTo(0)
        player?.playWhenReady = false
        // Not when finishing: the result page may already play through MediaUtil; goToResult
        // stops the work audio before opening it.
        if (!isFinishing) MediaUtil.releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only if a listener was set, and initPlayer always sets both
        // together.
        eventListener?.let {
            player?.playWhenReady = false
            player?.removeListener(it)
            player?.release()
        }
        eventListener = null
    }

    private fun initPlayer() {
        if (player != null) return

        player = SimpleExoPlayer.Builder(this).build()
        player?.apply {
            resultPlayer.player = this
            playWhenReady = true
            val eventListener = VideoEventListener(this@VideoRecordResultActivity)
            this@VideoRecordResultActivity.eventListener = eventListener
            addListener(eventListener)
            addVideoListener(object : VideoListener {
                override fun onRenderedFirstFrame() {
                    XLog.debug(TAG, "onRenderedFirstFrame")
                    playTogether()
                }
            })
            // Loops both the mixed video and the MV.
            repeatMode = Player.REPEAT_MODE_ALL
            if (videoPath.isNotEmpty()) {
                val workFile = File(videoPath)
                XLog.debug(
                    TAG, "workFile : ${workFile.exists()} ${MediaTaskService.sVideoMixFinished[courseId]}"
                )
                //合成视频存在且合成任务已完成，则播放合成视频
                if (workFile.exists() && MediaTaskService.sVideoMixFinished[courseId] == true) {
                    player?.prepare(createMediaSource11(videoPath))
                    player?.playWhenReady = true
                    XLog.debug(TAG, "播放合成视频  " + workFile.length())
                    return
                }
            }
            /*
              没有合成视频可播放时，播放MV视频，然后再播放音频
            */
            isPlayMv = true
            player?.prepare(createMediaSource11(mvPath))
            XLog.debug(TAG, "播放MV视频和音频")
        }
    }

    /**
     * Plain file paths parse as a Uri without a scheme, which ExoPlayer's default data source
     * reads as a local file.
     */
    private fun createMediaSource11(assetName: String) = createMediaSource10(Uri.parse(assetName))

    private fun createMediaSource10(uri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(
            this, Util.getUserAgent(this, resources.getString(com.baijiahulian.maodou.course.R.string.app_name))
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * 开始播放视频，播放MV时同时播放音频
     */
    private fun playTogether() {
        // Called from onRenderedFirstFrame and from onResume after a stop; with the MV it restarts
        // the audio each time rather than adding a second stream.
        XLog.debug(TAG, "playTogether")

            runOnUiThread {
                player?.playWhenReady = true
                if (isPlayMv) playAudio()
            }

    }

    /**
     * 开始播放视频,才开始播放音频
     */
    private fun playAudio() {
        // Releasing first keeps a single MediaUtil playback, which also stops the tips clip
        // started in onCreate.
        MediaUtil.releasePlayer()
        MediaUtil.playMp3(workAudioPath, 0)
    }

    //上传到oss
    private fun uploadToOss(file: File) {
        // Upload, report and navigation run as a chain: upload, then the reported key, then the
        // service job and the result page, with each failure path ending in the failure dialog.
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        XLog.debug(
            TAG, "uploadToOss : ${file.path}  ${file.length()}  ${file.exists()}"
        )
        val currentOpusId = opusId // 自己保存的opusId
        XLog.debug(
            TAG,
            "uploadToOss opusid: $currentOpusId net: ${NetWorkUtil.getNetworkTypeName(MainApplication.instance)}"
        )
        // For uid 42 and opusId 7 the key is "ops_audio/42/7/audio.wav".
        val key = "ops_audio/${AuthManager.instance.uid}/$opusId/audio.wav"
        TOSManager.uploadFile(key, file, object : UploadCallback {
            override fun onFailure(e: Exception) {
                // Hides the loading overlay and offers the dialog whose buttons re-enable the
                // finish button.
                showHideScoringLoading(false)
                showUploadFailedDialog()
            }

            // Only after the view model confirms the reported key is the mix job queued and the
            // page left; the subscription is tied to compositeDisposable.
            override fun onSuccess(key: String) {
                (mViewModel as CourseDataViewModel).reportOssAudio(opusId, key).ioToMain()
                    .subscribe({
                        XLog.debug(TAG, "音频上报完成，准备生成视频")
                        // Queued before goToResult, which finishes this activity.
                        startMediaServiceTask(videoPath)
                        goToResult()
                    }, {
                        XLog.debug(TAG, "音频上报异常：${it}")
                        showHideScoringLoading(false)
                        showUploadFailedDialog()
                    }).addTo(compositeDisposable)
            }
        })
    }

    /**
     * Releases MediaUtil so the work audio stops before the result page opens. Extras come from
     * this activity's intent with defaults, for example course_progress 100. finish then removes
     * this page, so it cannot be reached again by going back.
     */
    private fun goToResult() {
        XLog.debug(TAG, "goToResult")
        MediaUtil.releasePlayer()
        startActivity(
            ResultActivity.getIntent(
                this,
                sessionPosition,
                sessionId,
                sessionType,
                session?.questions?.size ?: 0,
                courseSessionName,
                intent.getIntExtra("course_id", 0),
                intent.getIntExtra("week_type", 0),
                SessionActivity.pageTag,
                intent.getIntExtra("activity_id", 0),  // 活动id
                intent.getIntExtra("course_progress", 100),  // 课程的进度
                intent.getBooleanExtra("course_is_exp", false),
                false,
                intent.getIntExtra("session_id_key", 0),
            )
        )
        finish()
    }

    /**
     * The dialog comes from an ARouter path and is cast to CommonStyleDialogFragment; both buttons
     * do the same thing: re-enable finish and dismiss.
     */
    private fun showUploadFailedDialog() {
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
            .withString("style","upload_fail").navigation(this) as CommonStyleDialogFragment
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(v: View?) {
                super.onLeftClick(v)
                resultVideoFinishBtn.isEnabled = true
                dialog.dismiss()
            }

            override fun onRightClick(v: View?) {
                super.onRightClick(v)
                resultVideoFinishBtn.isEnabled = true
                dialog.dismiss()
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }


    // 启动后台上报任务服务
    private fun startMediaServiceTask(localVideoPath: String) {
        XLog.debug(TAG, "startMediaServiceTask")
        val intent = Intent(this, MediaTaskService::class.java).apply {
            action = "com.baijiahulian.madou.upload"
            val bundle = Bundle()
            bundle.putString("task", "mix_video")
            bundle.putString("video_path", localVideoPath)
            bundle.putString("course_id", courseId.toString())
            bundle.putInt("type", 1)
            bundle.putInt("opus_id", opusId)
            putExtra("bundle", bundle)
        }
        JobIntentService.enqueueWork(
            this, MediaTaskService::class.java, 1, intent
        )
    }

    /**
     * opusId is read first because videoPath is derived from it. mvPath becomes the absolute path
     * of the resolved resource file, or "" when none is found.
     */
    private fun initData() {
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0
        delayTime = intent?.getLongExtra("audio_delay_time", 0L) ?: 0L
        mvPath = intent?.getStringExtra("video_result_mv") ?: ""
        mvPath = ResourceManager.getResourceFile(mvPath)?.absolutePath ?: ""
        videoPath = FileUtils2.getOpusVideoPath(opusId)
        workAudioPath = FileUtils2.getWorkAudioPath()
        val audioFile = File(workAudioPath)
        if (audioFile.exists()) {
            var zipAudioPath =  "${FileUtils2.getAudioDir()}${File.separator}zip_dynamic.wav"
            // The zip file takes over only when it exists and has a length above 0; an empty file
            // keeps the original path.
            if(File(zipAudioPath).exists() && File(zipAudioPath).length() > 0){
                workAudioPath = zipAudioPath
            }
        } else {
            XLog.debug("VideoRecordResultActivity", "音频文件不存在 $workAudioPath")
            // Without the work audio there is nothing to show, so the session fields are filled
            // for ResultActivity and goToResult finishes the page; the method still continues
            // below.
            session = intent.getParcelableExtra<Parcelable>("session") as? Session
            sessionPosition = intent.getIntExtra("session_position", 0)
            courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
            sessionType = session?.type ?: 0
            sessionId = session?.id ?: 0
            goToResult()
        }
        XLog.debug(
            TAG, "video : $videoPath  audio : $workAudioPath  mv $mvPath"
        )
        resource = CourseManagerV3.getCourseFromCache(Constants.courseTitle)
        // With no cached course the method stops here, leaving courseId at 0 and the session
        // fields unset.
        resource ?: return

        courseModel = resource!!.courseModel
        (intent.getParcelableExtra<Parcelable>("session") as? Session)?.let {
            this.session = it
        }
        sessionPosition = intent.getIntExtra("session_position", 0)
        // Overwritten below by session?.id, which gives 0 when the intent has no session.
        sessionId = intent.extras?.getInt("session_id", 0) ?: 0
        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""

        sessionType = session?.type ?: 0
        // Keys the mix-finished lookup in initPlayer and goes into the service bundle.
        courseId = courseModel?.courseId ?: 0
        sessionId = session?.id ?: 0
        XLog.debug(
            TAG, "courseId : $courseId sessionId : $sessionId" + " opusId $opusId"
        )
    }

    // 打开/关闭 loading
    private fun showHideScoringLoading(isShow: Boolean, @StringRes tipResId: Int = R.string.works_scoring) {
        // While shown, the overlay is focusable and clickable so it takes touches away from the
        // views beneath; hiding it also cancels the Lottie animation.
        if (isShow) {
            loadingCl.apply {
                isFocusable = true
                isClickable = true
                visibility = View.VISIBLE
            }
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.apply {
                isFocusable = false
                isClickable = false
                visibility = View.GONE
            }
            loadingAv.cancelAnimation()
        }
    }

    /**
     * Without super, the back key does nothing; the page is left only through goToResult.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    companion object {
        const val TAG = "VideoRecordResultActivity"

        /**
         * Holds the activity weakly so the player cannot keep a destroyed activity alive; being
         * nested in the class, it can read the activity's private fields.
         */
        class VideoEventListener(activity: VideoRecordResultActivity) : Player.EventListener {

            private val weakReference: WeakReference<VideoRecordResultActivity> = WeakReference(activity)
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                XLog.debug(TAG, "onPlayerStateChanged $playWhenReady  $playbackState")
                val activity = weakReference.get()
                activity?.let {
                    // Ignores callbacks between onStop and onResume so a READY state cannot
                    // restart the paused player.
                    if (it.onPageStop) return
                    when (playbackState) {
                        //播放结束
                        Player.STATE_ENDED -> {
                            XLog.debug(TAG, "播放结束")
                        }
                        Player.STATE_READY -> {
                            XLog.debug(TAG, "播放开始")
                            // READY forces playWhenReady back on, so the video resumes whenever
                            // the player becomes ready while the page is visible.
                            it.player?.playWhenReady = true
                        }
                    }
                }
            }
        }
    }

}
