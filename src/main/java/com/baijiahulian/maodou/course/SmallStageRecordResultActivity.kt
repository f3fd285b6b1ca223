/*
 * Shows the result of a small-stage recording and then uploads the recorded audio. When the
 * activity is created, initData reads the question, timing and session extras. It also starts an
 * audio-delay job whose outcome is kept in audioDelayStatus. Playback then follows one of two
 * paths: if a combined _result.mp4 already exists, only that video loops on mainPlayer; otherwise
 * the mv clip loops on mainPlayer and the recorded audio is replayed on audioPlayer after
 * delayTime. Tapping the finish button uploads the delayed audio through TOSManager, reports the
 * object key through the view model, may enqueue the video for MediaTaskService, and opens
 * ResultActivity.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.annotation.StringRes
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxkotlin.addTo
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants as EventTracker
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
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.course.v3.Question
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
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import kotlinx.android.synthetic.main.activity_video_record_result.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Every field is filled by initData or by the playback and upload callbacks; the player listener
 * and the handler read them back through weak references.
 */
class SmallStageRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    /**
     * Recorded audio file located by FileUtils2.audioFileName(questionV3); it is the input to
     * delayAudio and the source for playAudio.
     */
    private var workAudioPath: File? = null
    /**
     * Output of delayAudio, named baseName + "_clip.wav"; it is the file the finish button
     * uploads.
     */
    private var delayAudioFile: File? = null
    private var productTime: Long = 0 // 视频拼接时，音频延时时间
    /**
     * Written from the FFMpegUtil callbacks and read by the finish button click; CLIP_INIT,
     * CLIP_SUCCESS and CLIP_FAIL in the companion carry the same three values.
     */
    private var audioDelayStatus = 0 // 音频延时状态 0 初始状态，进行中， 1 成功 2，失败

    private var mainPlayer : SimpleExoPlayer? = null
    private var audioPlayer: SimpleExoPlayer? = null
    /**
     * Set once in initData from whether the combined mp4 existed at that moment; it selects the
     * playback path in onStart, onResume and the listener.
     */
    private var hasMixWork = false
    private var sessionId = 0
    private var courseId = 0
    private var opusId = 0
    private var resource: CourseResourceV3? = null
    private var courseModel: CourseModelV3? = null
    private var session: Session? = null
    private var sessionPosition = 0
    private var sessionType = 0
    /**
     * Milliseconds to wait after the mv clip is prepared before the recorded audio starts, so that
     * voice and video line up.
     */
    private var delayTime = 0L
    /**
     * True between onStop and onStart; VideoEventListener checks it so that it does not restart
     * playback while the page is hidden.
     */
    private var onPageStop = false
    private var eventListener : VideoEventListener? = null
    private var mainHandler : MainHandler? = null
    private var questionV3 : Question = Question()
    private var mvPath  = ""
    private var workVideoPath = ""
    private var courseSessionName: String = ""

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return com.baijiahulian.maodou.R.layout.activity_video_record_result
    }


    /**
     * initData runs before the click handler exists, so the delay job is already under way by the
     * time the button can be tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uploadHintTextView.visibility = View.INVISIBLE
        mainHandler = MainHandler(this)
        initData()
        resultVideoFinishBtn.setOnClickListenerWithEffect {
            // The button is disabled first so that repeated taps cannot start a second upload;
            // each branch below, or a later callback, decides when it is enabled again.
            resultVideoFinishBtn.isEnabled = false
            XLog.debug(TAG, "click to finished delayAudioFile：${delayAudioFile?.absolutePath}")
            // While the delay job is still running, the tap only re-enables the button, and the
            // user has to tap again later.
            if(audioDelayStatus == 0){ // 音频处理进行中
                XLog.debug(TAG, "延时音频进行中")
                resultVideoFinishBtn.isEnabled = true
            }else if(audioDelayStatus == 1){ // 处理成功
                XLog.debug(TAG, "延时音频成功")
                // On success the button stays disabled until the upload or report finishes;
                // showUploadFailedDialog enables it again if either one fails.
                if(delayAudioFile != null && delayAudioFile!!.exists()){
                    uploadToOss(delayAudioFile!!)
                }else{
                    XLog.debug(TAG, "处理的音频文件不存在")
                }
            }else{ // 处理失败
                XLog.debug(TAG, "延时失败成功")
                resultVideoFinishBtn.isEnabled = true
                // On failure the delay job is started again, so the next tap can find a new
                // result.
                delayAudio()
            }
            val paramsMap = HashMap<String, String>()
            // The tracked event is sent on every tap, whatever the delay status; the course value
            // is the report title cut at its first underscore, followed by the session name.
            paramsMap["course"] = Constants.courseTitleForReport.substringBefore("_") + courseSessionName
            EventTracker.track("follow_up_results_page_finish", EventTracker.toParams(paramsMap))
        }
        runOnUiThread {
            MediaUtil.playMp3("record_result_tips.mp3", 1)
        }

        val paramsMap = HashMap<String, String>()
        paramsMap["course"] = Constants.courseTitleForReport.substringBefore("_") + courseSessionName
        paramsMap["condition"] = "普通结果页"
        EventTracker.track("enter_follow_up_results_page", EventTracker.toParams(paramsMap))
    }

    /**
     * onStart chooses the playback path; in the non-combined path, audio starts delayTime ms after
     * the mv clip, for example 1500 ms later when delayTime is 1500.
     */
    override fun onStart() {
        super.onStart()
        XLog.debug(TAG, "onStart is called hasMixWork:$hasMixWork")
        onPageStop = false
        if(hasMixWork){
            playMixVideo()
        }else{
            playMvVideo()
            mainHandler?.postDelayed({
                playAudio()
            }, delayTime)
        }
    }

    /**
     * Sets playWhenReady again so that players prepared in onStart, or paused in onStop, start
     * playing when the page comes back.
     */
    override fun onResume() {
        super.onResume()
        XLog.debug(TAG, "onResume is called hasMixWork:$hasMixWork")
        if(hasMixWork){
            mainPlayer?.playWhenReady = true
        }else{
            mainPlayer?.playWhenReady = true
            audioPlayer?.playWhenReady = true
        }
    }

    /**
     * Both players are rewound to 0 and paused, so the next onStart plays from the beginning; the
     * audio player is also stopped, and playAudio will build a fresh one.
     */
    override fun onStop() {
        super.onStop()
        onPageStop = true
        mainPlayer?.seekTo(0L)
        mainPlayer?.playWhenReady = false
        audioPlayer?.seekTo(0L)
        audioPlayer?.playWhenReady = false
        audioPlayer?.stop()
    }

    /**
     * Pending delayed playAudio callbacks are removed first, so none can run against a released
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler?.removeCallbacksAndMessages(null)
        // eventListener is created together with mainPlayer in both play methods, so it being
        // non-null means a main player exists that must be detached and released.
        if(eventListener != null){
            mainPlayer?.playWhenReady = false
            mainPlayer?.removeListener(eventListener!!)
            mainPlayer?.release()
            eventListener = null
        }
        audioPlayer?.playWhenReady = false
        audioPlayer?.release()
        audioPlayer = null
    }

    /**
     * Each call releases any previous audio player and builds a new one bound to
     * resultAudioPlayer; nothing happens if the recorded file is missing.
     */
    private fun playAudio(){
        XLog.debug(TAG, "playAudio is called ")
        workAudioPath?.also { workAudio ->
            if(workAudio.exists()){
                audioPlayer?.release()
                audioPlayer = SimpleExoPlayer.Builder(this).build()
                resultAudioPlayer.player = audioPlayer
                audioPlayer?.prepare(createMediaSource(workAudio.absolutePath))
                audioPlayer?.playWhenReady = true
            }
        }
    }

    /* 播放合成后的视频 */
    private fun playMixVideo(){
        XLog.debug(TAG, "playMixVideo is called mainPlayer:$mainPlayer")
        if(mainPlayer == null){
            mainPlayer = SimpleExoPlayer.Builder(this).build()
            if(eventListener != null) mainPlayer?.removeListener(eventListener!!)
            eventListener = VideoEventListener(this)
            mainPlayer?.addListener(eventListener!!)
            resultPlayer.player = mainPlayer
        }
        val path = workVideoPath
        XLog.debug(TAG, "playMixVideo is called path:$path")
        mainPlayer?.prepare(createMediaSource(path))
    }


    /**
     * Returns before creating any player when mvPath is empty, which leaves the non-combined path
     * with nothing to loop.
     */
    private fun playMvVideo(){
        XLog.debug(TAG, "playMvVideo is called ")
        if(TextUtils.isEmpty(mvPath)){
            XLog.debug(TAG, "合成所需的mv为空")
            return
        }
        // The mv path from the intent is turned into a local file through ResourceManager before
        // it is played.
        val mv = ResourceManager.getResourceFile(mvPath)
        if(mainPlayer == null){
            mainPlayer = SimpleExoPlayer.Builder(this).build()
            if(eventListener != null) mainPlayer?.removeListener(eventListener!!)
            eventListener = VideoEventListener(this)
            mainPlayer?.addListener(eventListener!!)
            resultPlayer.player = mainPlayer
        }
        mainPlayer?.prepare(createMediaSource(mv!!.absolutePath))
        mainPlayer?.playWhenReady = true
    }

    // 对录制的音频进行延时
    private fun delayAudio(){
        XLog.debug(TAG, "delayAudio is called workAudioPath:${workAudioPath?.absolutePath}")
        if(workAudioPath == null){
            return
        }
        // The target name comes from the question's base name, so running again for the same
        // question writes to the same file path.
        delayAudioFile = File(FileUtils2.storageDir(), FileUtils2.baseName(questionV3) + "_clip.wav")
        FFMpegUtil.delayAudio(workAudioPath!!.absolutePath, productTime, delayAudioFile!!.absolutePath, object:FFMpegUtil.SynthesisCallback{
            override fun onSuccess(path: String?) {
                XLog.debug(TAG, "小舞台语音延迟成功:delayAudioFile:${delayAudioFile!!.absolutePath}")
                audioDelayStatus = 1
                runOnUiThread{
                    resultVideoFinishBtn.isEnabled = true
                }
            }

            override fun onFailed() {
                XLog.debug(TAG, "小舞台语音延迟失败")
                audioDelayStatus = 2
                runOnUiThread{
                    resultVideoFinishBtn.isEnabled = true
                }
            }
        })
    }

    /**
     * Reads every value the page needs from the intent and the question; playback choices are made
     * from files that exist at this moment.
     */
    private fun initData(){
        questionV3 = intent?.getSerializableExtra("current_question") as? Question ?: Question()
        var productTimeStamp = 0L
        // If several contents have the PRODUCTTIMESTAMP type, the last one wins, because each
        // match overwrites the previous value.
        questionV3.contents.forEach {
            if(it.type == QContentType.PRODUCTTIMESTAMP.value){
                productTimeStamp = it.value.toLong()
                XLog.debug(TAG, "productTimeStamp:$productTimeStamp")
                productTime = productTimeStamp
            }
        }
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0
        XLog.debug(TAG, "opusId:$opusId")

        // An absent extra and an extra of 0 both fall back to the timestamp: with timestamp 2000,
        // a missing extra or 0 gives 2000, while an extra of 800 gives 800.
        delayTime = intent?.getLongExtra("audio_delay_time", productTimeStamp) ?: productTimeStamp
        if(delayTime == 0L){
            delayTime = productTimeStamp
        }
        XLog.debug(TAG, "delayTime:$delayTime")
        val mixVideoFile = File(FileUtils2.storageDir(), FileUtils2.baseName(questionV3) + "_result.mp4") // 小舞台合成的视频
        mvPath = intent?.getStringExtra("video_result_mv") ?: ""
        workAudioPath = File(FileUtils2.storageDir(), FileUtils2.audioFileName(questionV3))
        // The delay job is started before the existence checks, so it runs whichever playback path
        // is chosen.
        delayAudio()
        if(mixVideoFile.exists()){
            hasMixWork = true
            workVideoPath = mixVideoFile.absolutePath
            XLog.debug(TAG, "合成作品已经生成 hasMixWork:$hasMixWork workVideoPath:$workVideoPath")
        }else{
            hasMixWork = false
            XLog.debug(TAG, "合成作品未生成，单独播放")
            if(workAudioPath != null && workAudioPath!!.exists()){
                XLog.debug(TAG, "音频文件存在 $workAudioPath 播放音频")
            }else{
                XLog.debug(TAG, "音频文件不存在 $workAudioPath")
            }
        }

        // If the course is not in the cache, initData stops here, and the session, course and name
        // fields keep their defaults of 0, null and empty.
        resource = CourseManagerV3.getCourseFromCache(Constants.courseTitle) ?: return
        courseModel = resource?.courseModel
        session = intent.getParcelableExtra<Parcelable>("session") as? Session
        sessionPosition = intent.getIntExtra("session_position", 0)
        sessionId = intent.extras?.getInt("session_id", 0) ?: 0
        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
        sessionType = session?.type ?: 0
        courseId = courseModel?.courseId ?: 0
        // sessionId ends up as session.id, or 0 when there is no session, replacing the session_id
        // extra read a few lines above.
        sessionId = session?.id ?: 0
        XLog.debug(TAG, "courseId : $courseId sessionId : $sessionId opusId $opusId")
    }

    /**
     * Plain file paths are parsed into a Uri with no scheme; ExoPlayer's DefaultDataSource reads
     * such a Uri as a local file.
     */
    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        val uri = Uri.parse(resourcePath)
        return createMediaSource(uri)
    }

    private fun createMediaSource(resourceUri: Uri): ProgressiveMediaSource {
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, resources.getString(com.baijiahulian.maodou.R.string.app_name))
        )
        return ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(resourceUri)
    }

    /**
     * The key constants match the extra names that initData reads as literals.
     */
    companion object {
        const val TAG = "SmallStageRecordResultActivity"
        const val CURRENT_QUESTION = "current_question"
        const val AUDIO_DELAY_TIME = "audio_delay_time"
        const val VIDEO_RESULT_MV = "video_result_mv"
        const val CLIP_INIT = 0
        const val CLIP_SUCCESS = 1
        const val CLIP_FAIL = 2

        /**
         * Handler() binds to the looper of the thread that creates it, which here is onCreate on
         * the main thread; in this file it only runs postDelayed callbacks, and the weak reference
         * keeps queued work from holding the activity.
         */
        class MainHandler(activity: SmallStageRecordResultActivity): Handler(){
            private val weakReference = WeakReference<SmallStageRecordResultActivity>(activity)
            override fun handleMessage(msg: Message) {
                weakReference.get().apply {
                    if (this != null){

                    }
                }
            }
        }

        /**
         * Attached only to mainPlayer; it loops playback by preparing the source again whenever
         * the player reaches STATE_ENDED or falls back to STATE_IDLE.
         */
        class VideoEventListener(activity: SmallStageRecordResultActivity) : Player.EventListener {
            private val weakReference = WeakReference<SmallStageRecordResultActivity>(activity)

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                XLog.debug("SmallStageRecordResultActivity", "onPlayerStateChanged $playWhenReady  $playbackState")
                weakReference.get()?.apply {
                    // While the page is stopped, state changes are ignored, so the rewind and
                    // pause in onStop do not trigger a restart.
                    if (onPageStop) return
                    when(playbackState){
                        Player.STATE_READY ->{
                            XLog.debug("SmallStageRecordResultActivity", "播放开始 hasMixWork：$hasMixWork")
                        }
                        Player.STATE_ENDED ->{
                            XLog.debug("SmallStageRecordResultActivity", "播放结束 hasMixWork：$hasMixWork")
                            if(hasMixWork){
                                playMixVideo()
                                mainPlayer?.playWhenReady = true
                            }else{ // 如果合成没有完成，就循环使用片段拼接，音频单独播放，时机是视频开始延时后就开始播放音频
                                // Looping the clip also restarts the voice: the current audio is
                                // stopped and playAudio is posted again after delayTime, so the
                                // voice keeps its offset on each pass.
                                playMvVideo()
                                mainPlayer?.playWhenReady = true
                                audioPlayer?.stop()
                                mainHandler?.postDelayed({
                                    // The activity is looked up again when the delayed callback
                                    // runs, because it may be gone by then.
                                    weakReference.get()?.playAudio()
                                }, delayTime)
                            }
                        }
                        // The same restart runs when the player goes idle, so playback is rebuilt
                        // after any drop to idle that happens while the page is visible.
                        Player.STATE_IDLE ->{
                            XLog.debug("SmallStageRecordResultActivity", "playbackState == Player.STATE_IDLE")
                            if(hasMixWork){
                                playMixVideo()
                                mainPlayer?.playWhenReady = true
                            }else{ // 如果合成没有完成，就循环使用片段拼接
                                playMvVideo()
                                mainPlayer?.playWhenReady = true
                                audioPlayer?.stop()
                                mainHandler?.postDelayed({
                                    weakReference.get()?.playAudio()
                                }, delayTime)
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Uploads under ops_audio/uid/opusId/small_stage_audio.wav; for example, uid 7 and opusId 42
     * give ops_audio/7/42/small_stage_audio.wav. That same key is then reported to the server.
     */
    private fun uploadToOss(file: File){
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        XLog.debug(TAG, "uploadToOss : ${file.path}  ${file.length()}  ${file.exists()}")
        XLog.debug(
            TAG,
            "uploadToOss opusid: $opusId net: ${NetWorkUtil.getNetworkTypeName(MainApplication.instance)}"
        )
        val auid = AuthManager.instance.uid
        val objectKey = "ops_audio/${auid}/$opusId/small_stage_audio.wav"
        TOSManager.uploadFile(objectKey, file, object : UploadCallback {
            override fun onSuccess(key: String) {
                XLog.debug("PutObject", "UploadSuccess")
                XLog.debug(TAG, "音频上传完成，准备上报")
                (mViewModel as CourseDataViewModel).reportOssAudio(opusId, objectKey).ioToMain()
                    .subscribe({
                        XLog.debug(TAG, "音频上报完成，准备上报视频")
                        // The video task is enqueued only when the combined mp4 exists, but
                        // goToResult runs either way once the audio report succeeds.
                        if (File(workVideoPath).exists()) {
                            startMediaServiceTask(workVideoPath)
                        } else {
                            XLog.debug(TAG, "小舞台合成的视频不存在")
                        }
                        goToResult()
                    }, {
                        XLog.debug(TAG, "音频上报异常：$it")
                        showHideScoringLoading(false)
                        showUploadFailedDialog()
                    })
                    .addTo(compositeDisposable)
            }

            override fun onFailure(exception: Exception) {
                XLog.debug(TAG, "exception：${exception.message}")
                showHideScoringLoading(false)
                showUploadFailedDialog()
            }
        })
    }

    /**
     * Forwards the incoming session extras, with defaults of 0, false or, for course_progress,
     * 100, and then finishes, so back navigation does not return here.
     */
    private fun goToResult() {
        XLog.debug(TAG, "goToResult")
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
                intent.getIntExtra("activity_id", 0),
                intent.getIntExtra("course_progress", 100),
                intent.getBooleanExtra("course_is_exp", false),
                false,
                intent.getIntExtra("session_id_key", 0)
            )
        )
        finish()
    }

    private fun showUploadFailedDialog(){
        val commonFragment = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
            .withString("style", "upload_fail").navigation(this) as CommonStyleDialogFragment
        // Both dialog buttons do the same thing: they re-enable the finish button so the user can
        // tap again and retry the upload.
        commonFragment.btnOnClickListener = object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                resultVideoFinishBtn.isEnabled = true
                commonFragment.dismiss()
            }

            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                resultVideoFinishBtn.isEnabled = true
                commonFragment.dismiss()
            }
        }
        commonFragment.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    private fun startMediaServiceTask(videoPath: String) {
        XLog.debug(TAG, "startMediaServiceTask videoPath:$videoPath")
        val context = this
        // Enqueues job id 1 with MediaTaskService; the service gets the task name, video path,
        // course id, type 3 and opus id inside a single Bundle stored under the "bundle" extra.
        JobIntentService.enqueueWork(context, MediaTaskService::class.java, 1, kotlin.run {
            Intent(context, MediaTaskService::class.java).also {
                it.action = "com.baijiahulian.madou.upload"
                it.putExtra("bundle", Bundle().also { bundle ->
                    bundle.putString("task", "mix_video")
                    bundle.putString("video_path", videoPath)
                    bundle.putString("course_id", courseId.toString())
                    bundle.putInt("type", 3)
                    bundle.putInt("opus_id", opusId)
                })
            }
        })
    }

    /**
     * Showing the overlay makes it focusable and clickable so that it takes touches meant for the
     * views behind it; hiding it also cancels the Lottie animation.
     */
    private fun showHideScoringLoading(isShow: Boolean, @StringRes tipResId: Int = com.baijiahulian.maodou.R.string.works_scoring) {
        if (isShow) {
            loadingCl.isFocusable = true
            loadingCl.isClickable = true
            loadingCl.visibility = View.VISIBLE
            loadingAv.setImageAssetsFolder("images")
            loadingAv.setAnimation("lottie_loading.json")
            loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            loadingTipFtv.text = getString(tipResId)
        } else {
            loadingCl.isFocusable = false
            loadingCl.isClickable = false
            loadingCl.visibility = View.GONE
            loadingAv.cancelAnimation()
        }
    }

    override fun onBackPressed() {
        // 屏蔽返回键
    }
}
