/*
 * Shows the result of a recited-poem session: a video plays while each recorded line clip is
 * played back at a computed offset, and finishing the page mixes those clips into one track,
 * uploads it and loads the data needed for sharing. initData keeps the session's type-109
 * questions and their timestamps. The video player's first STATE_READY builds one InsertModel per
 * question through buildInsertModels and calcInsertTime and starts a 32 ms timer that plays each
 * clip once the video passes its start time. Pressing complete runs protectOss, and on success an
 * IO coroutine runs createWork, mixAudio, the video-mix service job, loudness balancing,
 * uploadToOss, reportOssAudio and createStudyReport in that order. A failure at any step hides the
 * loading overlay and shows a dialog whose right button reruns protectOss, while the share dialogs
 * and their close buttons lead to goToResult.
 */
package com.baijiahulian.maodou.course

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.core.net.toUri
import androidx.core.widget.PopupWindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants as EventReporter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.mvvm.DialogCloseClickListener
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.ixtavan.ei.common.utils.TextSpanUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.common_share.helper.ShareHelper
import com.baijiahulian.maodou.course.data.InsertModel
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.CourseResourceV3
import com.baijiahulian.maodou.course.v3.QContentType
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.baijiahulian.maodou.data.vo.StudyReportGuidePop
import com.baijiahulian.maodou.data.vo.StudyReportGuideShare
import com.baijiahulian.maodou.resource.CoursePathResolver
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.adapter.PoetryAdapter
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.webcocos.bean.FeedbackBeanRoot
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.wxapi.WXSkip
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.google.zxing.util.QrCodeGenerator
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_read_poem_result_active.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The activity is its own click listener for the back, record-again, complete and share buttons.
 * onClick picks the action by comparing the clicked view with the synthetic layout views.
 */
class ActiveRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>(), View.OnClickListener {

    /**
     * MESSAGE_EVENT_LOOP_OPUS is the only message what that mHandler acts on. The two status
     * constants are compared with the status field of each poll result.
     */
    companion object {
        private const val TAG = "RecordResultActivity"
        private const val MESSAGE_EVENT_LOOP_OPUS = 2
        private const val LOOP_RESULT_INTERVAL = 2000L
        private const val UPLOAD_STATUS_SUCCESS = 1
        private const val UPLOAD_STATUS_FAILED = 2
    }

    private var courseData: CourseResourceV3? = null
    private var sessionType = 0
    private var courseModel = CourseModelV3()
    private var courseSessionName = ""
    /**
     * Both start as empty objects and are replaced only when createStudyReport succeeds. Any
     * poster or share built before that reads these defaults.
     */
    private var shareData: StudyReportGuidePop? = StudyReportGuidePop()
    private var shareInfo: StudyReportGuideShare? = StudyReportGuideShare()
    private var courseCover = ""//课程封面图
    private var courseName = ""//课程名字
    /**
     * Stays 0 until getOpusId succeeds in protectOss. After that it is used in the OSS object key,
     * in the service output path and in the bundle sent to the media service.
     */
    private var opusId = 0

    /**
     * uploadAudio sets this to the balanced output path, or to an empty string when none was
     * given. dynamicCallback.onFailed passes it back to uploadAudio.
     */
    private var finalZipAudioFile: String? = ""
    /**
     * The single track that mixAudio builds from all the delayed clips. It stays null until
     * mixAudio finds that the final mixed file exists.
     */
    private var finllyOutputAudioFile: File? = null
    /**
     * In showShareDialog, 0 selects the friend link or mini-program share and any other value
     * selects the image share.
     */
    private var shareType = 0
    private var specialPop = SpecialPopModel()
    /**
     * Set whenever a share or special dialog action runs. The next onResume clears it and leaves
     * for the result page.
     */
    private var isDialogShare: Boolean = false
    /**
     * Ensures that the insert models are built and the timer is started only on the video's first
     * READY state. onResume uses it so that it restarts the timer only after that has happened.
     */
    private var hasReadyAudioData: Boolean = false
    /**
     * A main-looper handler whose queue is cleared after a successful upload and again in
     * onDestroy.
     */
    private val protectHandler = Handler(Looper.getMainLooper())

    /**
     * A polling loop on the main looper. Each MESSAGE_EVENT_LOOP_OPUS asks the view model for the
     * upload result and reacts to its status: 1 opens the result page, 2 shows the failure dialog,
     * and anything else, including an error, schedules the next poll 2000 ms later.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            XLog.i(TAG, "handleMessage() called with: msg.what = [${msg.what}]")

            when (msg.what) {
                MESSAGE_EVENT_LOOP_OPUS -> {
                    // Polls with opusLoopRequestId, and ioToMain delivers the result on the main
                    // thread so the views and startActivity below can be used directly.
                    mViewModel.loopUploadOpusResult(opusLoopRequestId).ioToMain().subscribe({ bm ->
                        XLog.i(TAG, "MESSAGE_EVENT_LOOP_OPUS : $bm")
                        when (bm.status) {
                            UPLOAD_STATUS_SUCCESS -> {
                                showHideScoringLoading(false)
                                XLog.i(TAG, "goToResult: ")
                                // Opens the same screen as goToResult but leaves out the
                                // course_progress and course_is_exp arguments, so getIntent uses
                                // its own defaults for them.
                                startActivity(
                                    ResultActivity.getIntent(
                                        this@ActiveRecordResultActivity, sessionPosition,
                                        sessionId, sessionType, questionList.size, courseSessionName,
                                        intent.getIntExtra("course_id", 0),
                                        intent.getIntExtra("", 0),
                                        SessionActivity.pageTag,
                                        intent.getIntExtra("activity_id", 0),
                                        sessionIdKey = intent.getIntExtra("session_id_key", 0)
                                    )
                                )
                                finish()
                            }

                            UPLOAD_STATUS_FAILED -> {
                                XLog.i(TAG, "UPLOAD_STATUS_FAILED: ")
                                showUploadFailedDialog()
                            }

                            else -> {
                                XLog.i(TAG, "UPLOAD_STATUS_ELSE: $bm")
                                // A pending status re-posts the same message. The loop only ends
                                // on status 1 or 2, or when onDestroy clears mHandler.
                                sendEmptyMessageDelayed(
                                    MESSAGE_EVENT_LOOP_OPUS,
                                    LOOP_RESULT_INTERVAL
                                )
                            }

                        }
                    }, { e ->
                        XLog.i(TAG, "UPLOAD_STATUS_ERROR: $e")
                        // A failed poll is treated like a pending one and retried after the same
                        // interval.
                        sendEmptyMessageDelayed(
                            MESSAGE_EVENT_LOOP_OPUS,
                            LOOP_RESULT_INTERVAL
                        )

                    })
                }
            }
        }
    }

    /**
     * Launched on Main through lifecycleScope, so IO coroutines and Rx error callbacks can call
     * it. The complete button is re-enabled first so it can be pressed again after a failure.
     */
    private fun showUploadFailedDialog() {
        XLog.i(TAG, "showUploadFailedDialog")
        lifecycleScope.launch(
            Dispatchers.Main
        ) {
            findViewById<AppCompatImageView>(R.id.recordCompleteIv).isEnabled = true
            //弹出弹窗
            val fragment: CommonStyleDialogFragment = ARouter.getInstance()
                .build("/commonui/CommonStyleDialogFragment")
                .withString(
                    "style",
                    "upload_fail"
                )
                .navigation(this@ActiveRecordResultActivity) as CommonStyleDialogFragment
            // The left button only closes the dialog. The right button closes it and restarts the
            // whole pipeline from protectOss, so a retry fetches a new opus id; any exception from
            // that call is caught and printed.
            fragment.btnOnClickListener = (object : BtnOnClickListener {
                override fun onLeftClick(view: View?) {
                    super.onLeftClick(view)
                    fragment.dismiss()
                }

                override fun onRightClick(view: View?) {
                    super.onRightClick(view)
                    fragment.dismiss()
                    try {
                        protectOss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
            val fm = supportFragmentManager
            fragment.show(fm, "CommonStyleDialogFragment")
        }
    }


    /**
     * Holds one InsertModel per questionList entry, in the same order, so mixAudio can read
     * insertMap[index] for questionList[index]. It is filled only by buildInsertModels.
     */
    private var insertMap: MutableList<InsertModel> = mutableListOf()

    private var sessionId = 0
    /**
     * sessionPosition and sessionId come from the launching intent and are passed on to
     * SessionActivity and ResultActivity.
     */
    private var sessionPosition = 0

    private var poetryAdapter: PoetryAdapter? = null

    private var videoExoPlayer: SimpleExoPlayer? = null
    private var audioExoPlayer: SimpleExoPlayer? = null
    private var useTheme: Boolean = false

    private var session = Session()

    /**
     * Holds only the type-109 questions, in session order. Adapter rows, insertMap and
     * currQuestionNum all index into this list.
     */
    private var questionList: List<Question> = emptyList()
    /**
     * Maps a questionId to the value of its timestamp content. That value is used as the clip's
     * preferred start, in the same milliseconds as the video duration.
     */
    private var delayTimeMap = mutableMapOf<Int, Long>()
    /**
     * Holds every question of the session. goToSessionActivity maps a filtered question back to
     * its index here.
     */
    private var originQuestionList: List<Question> = emptyList()


    /**
     * Index into questionList of the clip played last. It is -1 before any clip, so the timer
     * first looks at question 0.
     */
    private var currQuestionNum = -1
    private var question = Question()

    /**
     * Stays 100 when Constants.readPoemPoetry is empty. Otherwise initData replaces it with the
     * integer average of the per-line scores.
     */
    private var totalScore: Int = 100//分数
    private var markCountTotal = 0//mark总数量
    private var totalContextLength = 0//诗长度

    private var opusLoopRequestId = ""

    /**
     * Set by onStop and cleared by onResume so the players and timer are resumed only after a real
     * stop.
     */
    private var onPageStop = false
    private var videoDurationInMillis = 0L

    private var timer: Timer? = null

    /**
     * Set at the end of initData only when a video file was prepared. getRecordFile builds clip
     * paths from it.
     */
    private var fileFolderName = ""
    private var videoPath = ""

    /**
     * The order matters: initView creates the adapter that initListener registers on, and initData
     * then fills that adapter and starts the video.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        initData()

        if (totalScore >= 70) {
            runOnUiThread {

            }
        }

        var params: HashMap<String, Any> = HashMap()
        // substringAfter keeps the text after the first underscore, or the whole title when there
        // is none. For example "12_Spring" plus session name "A" gives "SpringA".
        params["course"] = Constants.courseTitle.substringAfter("_") + courseSessionName

        // The invite-gift flag is checked before popType 1, and any other case uses the last
        // branch.
        params["condition"] = if (specialPop.inviteGift) "邀请有礼结果页"
        else if (specialPop.popType == 1) ""
        else ""

        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_follow_up_results_page", params)
    }

    /**
     * 录音合成 -> 上传oss ...
     */
    private suspend fun createWork() {
        // createWork runs on an IO coroutine started by protectOss. The complete button is
        // disabled on Main because views must be touched on the UI thread.
        withContext(Dispatchers.Main) {
            recordCompleteIv.isEnabled = false
        }
        // mixAudio runs its FFmpeg steps synchronously on this IO thread and sets
        // finllyOutputAudioFile only when the mixed file exists.
        mixAudio()
        finllyOutputAudioFile?. apply {
            if (this.exists()) {
                // readyData queues the video-mix service job with the unbalanced mix. The balanced
                // copy produced next is the one uploaded to OSS.
                readyData()
                //开始添加动态平衡
                dynamicBalanceVoice()
            } else {
                XLog.i(TAG, "finllyOutputAudioFile is not exists ${finllyOutputAudioFile?.absolutePath}")
                showHideScoringLoading(false)
                showUploadFailedDialog()
            }
        } ?: kotlin.run {
            // This branch is reached when mixAudio returned early or found no output, for example
            // when no clip files were found.
            XLog.i(TAG, "finllyOutputAudioFile is not exists ${finllyOutputAudioFile?.absolutePath}")
            showHideScoringLoading(false)
            showUploadFailedDialog()
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * The adapter must exist before initListener calls setOnRecordClickListener on it.
     */
    private fun initView() {
        poetryAdapter = PoetryAdapter()
        poetryRv?.layoutManager = LinearLayoutManager(this)
        poetryRv?.adapter = poetryAdapter
        initPlayer()
    }

    private fun initPlayer() {
        // The video view shows no controls, and playback starts only when initData sets
        // playWhenReady after preparing the source.
        videoPlayerView?.useController = false
        videoExoPlayer = SimpleExoPlayer.Builder(this).build()
        videoExoPlayer?.apply {
            playWhenReady = false
            videoPlayerView?.player = this
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // 视频就绪后计算每句录音的插入时间并开始计时
                    if (playbackState == Player.STATE_READY && !hasReadyAudioData) {
                        hasReadyAudioData = true
                        videoDurationInMillis = duration
                        buildInsertModels()
                        startTimer()
                    }
                }
            })
        }

        // The audio player has no view attached. startTimer prepares it with one recorded clip at
        // a time.
        audioExoPlayer = SimpleExoPlayer.Builder(this).build()
        audioExoPlayer?.apply {
            playWhenReady = false
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    XLog.i(TAG, "mAudioExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
                    if (onPageStop) {
                    }
                }

                // Playback errors are only logged; the timer keeps advancing to later clips.
                override fun onPlayerError(error: ExoPlaybackException) {
                    super.onPlayerError(error)
                    XLog.e(TAG, "onPlayerError: $error")
                }
            })
        }
    }

    private fun initListener() {
        // The back button is hidden but still gets a listener, and onBackPressed is overridden
        // below as well.
        commonBack?.visibility = View.GONE
        commonBack?.setOnClickListenerWithEffect(this)
        recordAgainIv?.setOnClickListenerWithEffect(this)
        recordCompleteIv?.setOnClickListenerWithEffect(this)
        shareButtonIv?.setOnClickListenerWithEffect(this)
        // Tapping a line re-records that question. In theme mode the position goes back to the
        // caller as RESULT_OK data; otherwise SessionActivity is started in recovery mode 1. The
        // activity finishes in both cases.
        poetryAdapter?.setOnRecordClickListener(object :
            PoetryAdapter.OnRecordClickListener {
            override fun onClick(questionNum: Int) {
                XLog.i(TAG, "mPoetryAdapter onClick() called with: questionNum = [$questionNum]")
                questionPosition = questionNum

                if (useTheme) {
                    Intent().also {
                        it.putExtra("question_position_key", questionNum)
                        setResult(Activity.RESULT_OK, it)
                    }
                } else {
                    goToSessionActivity(1)
                }
                finish()
            }
        })


    }

    /**
     * Mode 2 restarts the whole session: the position becomes -1 and all stored clip durations are
     * cleared. Any other mode resumes at the tapped question.
     */
    private fun goToSessionActivity(sessionRecoveryMode: Int) {
        if (sessionRecoveryMode == 2) {
            questionPosition = -1
            Constants.recordAudioDuringMap.clear()
        }

        var position = 0

        // Finds the tapped filtered question in the full session list and drops only its stored
        // duration, so that its clip is recorded again.
        if (questionPosition != -1) {
            val curQ = questionList[questionPosition]
            for (index in 0 until originQuestionList.size) {
                val originQ = originQuestionList[index]
                if (curQ.questionId == originQ.questionId) {
                    Constants.recordAudioDuringMap.remove(curQ.questionId)
                    // The passed position is one before the question's index in the full list. For
                    // example, index 3 gives 2, and index 0 gives -1.
                    position = index - 1
                    break
                }
            }
        }
        // question_position_key carries -1 for a full restart and the mapped position otherwise.
        // The second course_session_name extra uses the same key, so the intent's value replaces
        // courseSessionName.
        ARouter.getInstance().build("/course/SessionActivity")
            .withInt("session_id", sessionId)
            .withString("course_session_name", courseSessionName)
            .withInt("session_position_key", sessionPosition)
            .withInt("question_position_key", if (questionPosition == -1) questionPosition else position)
            .withString("course_session_name", intent.getStringExtra("course_session_name"))
            .withInt("course_id", intent.getIntExtra("course_id", 0))
            .withInt("", intent.getIntExtra("", 0))
            .withInt("session_recovery_mode_key", sessionRecoveryMode)
            .withInt("activity_id", intent.getIntExtra("activity_id", 0))
            .withInt("session_id_key", intent.getIntExtra("session_id_key", 0))
            .navigation(this)
    }


    /**
     * interactiveFeedbackThemeId 换皮肤
     * @param interactiveFeedbackThemeId String
     */
    private fun changeBackground(interactiveFeedbackThemeId: String) {
        // The theme folder comes from CoursePathResolver, and the file paths below are taken
        // relative to it.
        val interactiveFeedbackThemePath =
            CoursePathResolver.resolve(interactiveFeedbackThemeId) + File.separator
        //解析 info.json
        val infoFilePath = interactiveFeedbackThemePath + "info.json"
        XLog.i(TAG, "infoPath:$infoFilePath")
        val infoFileJsonString = FileUtils2.readText(infoFilePath)
        // Only pages of type "6" are searched for an item named BackgroundImage that has a
        // resource. Each match sets the layout background from that file, so the last match wins.
        Gson().fromJson(infoFileJsonString, FeedbackBeanRoot::class.java).also { root ->
            for (elements in root.pages) {
                if (elements.type == "6") {
                    if (elements.items?.isNotEmpty() == true) {
                        for (element in elements.items!!) {
                            if (element.name == "BackgroundImage" && element.resource != null) {
                                val backgroundImagePath =
                                    interactiveFeedbackThemePath + element.resource!!.path

                                XLog.i(TAG, "BackgroundImage path:$backgroundImagePath")
                                findViewById<ConstraintLayout>(R.id.poemActivityLayout)?.background =
                                    BitmapDrawable(null, backgroundImagePath)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to 0, is set by an adapter tap and is forced to -1 in recovery mode 2.
     */
    private var questionPosition: Int = 0

    private fun initData() {
        intent.also { it ->
            useTheme = it.getBooleanExtra("interactive_Feedback_Theme", false)
            val interactiveFeedbackThemeId = intent.getStringExtra("interactiveFeedbackThemeId") ?: ""
            XLog.i(TAG, "useTheme:$useTheme themeId:$interactiveFeedbackThemeId")
            if (useTheme) {
                changeBackground(interactiveFeedbackThemeId)
            }
            magicStoneNumber.text = "${Constants.magicStoneNumber}"
        }
        // When the course is not in the cache, initData stops here. No questions, video or score
        // are set up, and totalScore stays 100.
        val courseDataSnapshot = CourseManagerV3.getCourseFromCache(Constants.courseTitle) ?: return
        courseData = courseDataSnapshot
        courseModel = courseDataSnapshot.courseModel

        (intent.getParcelableExtra<Parcelable>("session") as? Session)?.also {
            session = it
        }
        sessionPosition = intent.getIntExtra("session_position", 0)
        sessionId = intent.extras?.getInt("session_id", 0) ?: 0
        courseSessionName = intent.getStringExtra("course_session_name") ?: ""
        sessionType = session.type
        specialPop = intent.getParcelableExtra("share_pop") ?: SpecialPopModel()

        originQuestionList = session.questions
        val tempQuestionList = mutableListOf<Question>()
        // Only type-109 questions are kept. For each one, a numeric start or timestamp content
        // becomes its delay; if both kinds are present, the later one overwrites the earlier. A
        // non-numeric value is skipped and its question falls back to 0 in buildInsertModels.
        session.questions.forEach { itq ->
            if (itq.type == 109) {
                tempQuestionList.add(itq)
                itq.contents?.forEach { itc ->
                    if (itc.type == QContentType.STARTTIMESTAMP.value || itc.type == QContentType.TIMESTAMP.value) {
                        try {
                            delayTimeMap[itq.questionId] = itc.value.toLong()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        questionList = tempQuestionList

        XLog.i(TAG, "Constants.readPoemPoetry ${Constants.readPoemPoetry}  questionList: $questionList")
        // The adapter receives the shared per-line results together with the filtered questions.
        poetryAdapter?.setData(Constants.readPoemPoetry, questionList)

        var totalScoreTemp = 0

        // markCountTotal and totalContextLength are summed here and reported after upload. Because
        // they start at 0 and are only increased here, a second call would double them.
        Constants.readPoemPoetry.values.forEach { iti ->
            totalScoreTemp += iti.score
            markCountTotal += iti.markCount
            totalContextLength += iti.builder.length
        }
        // An integer average. For example, line scores of 80, 95 and 90 give 265 / 3 = 88.
        if (Constants.readPoemPoetry.isNotEmpty()) totalScore = totalScoreTemp / Constants.readPoemPoetry.size


        XLog.i(TAG, "total score : $totalScore  mark : $markCountTotal total : $totalContextLength")

        XLog.i(TAG, "initData url: ${session.videoInfo.mvVideoUrl}")
        // The session's video URL is mapped to a local resource file. A missing URL or file yields
        // an empty path.
        videoPath = if (session.videoInfo.mvVideoUrl.isNullOrEmpty()) {
            XLog.i(TAG, "session.videoInfo.mvVideoUrl is empty")
            ""
        } else {
            ResourceManager.getResourceFile(session.videoInfo.mvVideoUrl)?.absolutePath ?: ""
        }
        XLog.i(TAG, "initData videoPath: $videoPath")

        // Without a video path, the page goes straight to the result. With a path whose file is
        // missing, it stays open without video, so the timer and insert models are never set up.
        if (videoPath.isEmpty()) {
            XLog.i(TAG, "initData videoPath: is null so go to result")
            goToResult()
            return
        } else if (!File(videoPath).exists()) {
            return
        }
        // The duration logged here is taken before the player is ready; the real value is read in
        // the STATE_READY listener.
        videoExoPlayer?.run {
            playWhenReady = true
            val mediaSource = createMediaSourceFromPath(videoPath)
            prepare(mediaSource)
            XLog.i(TAG, "initData duration: $duration")
        }
        fileFolderName = FileUtils2.getRecordFolderPath()
    }

    /**
     * @param path String
     * @return ProgressiveMediaSource
     */
    private fun createMediaSourceFromPath(path: String): ProgressiveMediaSource {
        // The path is turned into a URI with toUri, and the media source is built through
        // createMediaSource.
        val uri: Uri = path.toUri()
        return createMediaSource(uri)
    }

    /**
     * @param uri: Uri
     * @return ProgressiveMediaSource
     */
    private fun createMediaSource(uri: Uri): ProgressiveMediaSource {
        // The user agent is built from the app name, and the default data source factory reads the
        // URIs used here, which are local file paths.
        val userAgent = Util.getUserAgent(this, resources.getString(com.baijiahulian.maodou.course.R.string.app_name))
        val dataSourceFactory = DefaultDataSourceFactory(this, userAgent)
        val createMediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        return createMediaSource
    }

    override fun onClick(v: View?) {
        if (v == commonBack) {
            onBackPressed()
        } else if (v == recordAgainIv) {
            // Record-again restarts the whole session in mode 2 and closes this page.
            goToSessionActivity(2)
            finish()
        } else if (v == recordCompleteIv) {
            // The button is disabled first so that a second tap cannot start another pipeline. The
            // share or special dialog opens, and protectOss starts the upload behind it. An
            // exception thrown along the way hides the overlay and shows the retry dialog.
            try {
                recordCompleteIv.isEnabled = false
                if (specialPop.inviteGift) {
                    showSpecialPopDialog()
                } else {
                    shareReport()
                }
                protectOss()
            } catch (e: Exception) {
                e.printStackTrace()
                XLog.i(TAG, "recordCompleteIv click error ${e.message}")
                showHideScoringLoading(false)
                showUploadFailedDialog()
            }
            var params: HashMap<String, String> = HashMap()
            params["condition"] = if (specialPop.inviteGift) ""
            else if (specialPop.popType == 1) ""
            else ""
            EventReporter.track("follow_up_results_page_finish", EventReporter.buildParams(params))
        } else if (v == shareButtonIv) {
            // The share button is visible only after createStudyReport succeeds, so the popup uses
            // the loaded share data.
            showShareView()
            var params: HashMap<String, String> = HashMap()
            params["condition"] = if (specialPop.inviteGift) ""
            else if (specialPop.popType == 1) ""
            else ""
            EventReporter.track("results_page_click_share_button", EventReporter.buildParams(params))
        }
    }


    /**
     * Builds one track out of all the clips. Each existing clip is padded by its computed start
     * time, and the padded files are then merged pairwise, from the last one backwards, into
     * audios[0].
     */
    private fun mixAudio() {
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_synthetic_audio")
        var audios = mutableListOf<String>()

        val audioMergeFolder = File(FileUtils2.getRecordFolderPath())
        if (!audioMergeFolder.exists()) {
            audioMergeFolder.mkdirs()
        }

        // insertMap[index] must belong to questionList[index], which holds only when
        // buildInsertModels ran after the video became ready. Missing clip files are skipped and
        // leave no entry in audios.
        for (index in questionList.indices) {
            val q = questionList[index]
            if (q.type == 109) {
                val input = FileUtils2.getRecordFolderPath() + File.separator + "clip" + File.separator + FileUtils2.getClipFileName(q)

                if (File(input).exists()) {
                    val startTime = insertMap[index].startTime
                    // delayAudioSync shifts the clip so that it begins startTime milliseconds into
                    // the track. The padded file then takes the clip's place in the mix.
                    FFMpegUtil.delayAudioSync(input, startTime, FileUtils2.getDelayedAudioPath(q), null)
                    audios.add(FileUtils2.getDelayedAudioPath(q))
                }
            }
        }

        val tempFile = File(FileUtils2.getTempFolderPath())
        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }

        // If no clip file exists, the failure dialog is shown and finllyOutputAudioFile keeps its
        // previous value.
        if (audios.isEmpty()) {
            showHideScoringLoading(false)
            showUploadFailedDialog()
            XLog.i(TAG, "audios is empty")
            return
        }
        // Each step mixes an entry with the one before it into a temp file and stores the result
        // one slot lower. With clips A, B and C, C+B becomes 2_temp.wav in slot 1, and that mixed
        // with A becomes 1_temp.wav in slot 0.
        for (index in (audios.size - 1) downTo 1) {
            if (audios[index].isNullOrEmpty() || audios[index - 1].isNullOrEmpty()) {
                continue
            }
            val cmdInOut = mutableListOf<String>()
            cmdInOut.add(audios[index])
            cmdInOut.add(audios[index - 1])

            val outPutFile = File(tempFile.absolutePath + File.separator + "${index}_temp.wav")
            FFMpegUtil.mixAudio(cmdInOut, outPutFile.absolutePath ?: "", null)
            audios[index - 1] = outPutFile.absolutePath ?: ""
        }
        // A missing final file is only reported. finllyOutputAudioFile stays unset, which
        // createWork treats as a failure.
        File(audios[0]).apply {
            if (exists()) {
                finllyOutputAudioFile = this
            } else {
                ReportUtils.reportWithSelfServer(
                    "main_process",
                    "audio_composition_failed", hashMapOf(
                        "course" to Constants.courseTitleWithOutCourseId,
                        "condition" to ""
                    )
                )
            }
        }


        ReportUtils.reportWithSelfServer("second_course_finish_popup", "end_synthetic_audio")
    }

    /**
     * 创建插入的model
     */
    private fun buildInsertModels() {
        // totalVideoTime starts as the whole video, and totalAudioTime becomes the sum of all clip
        // durations. Both shrink in the second loop as clips are placed.
        var totalVideoTime = videoDurationInMillis
        var totalAudioTime = 0L
        for (index in questionList.indices) {
            val q = questionList[index]
            // A missing timestamp or recorded duration counts as 0.
            val timeStamp = delayTimeMap[q.questionId] ?: 0L
            val audioTime = Constants.recordAudioDuringMap[q.questionId] ?: 0L
            val model = InsertModel(
                timeStamp,
                audioDuringTimeInMs = audioTime,
                questionId = q.questionId
            )
            XLog.i(TAG, "insert model : $model")
            insertMap.add(model)
            totalAudioTime += model.audioDuringTimeInMs
        }
        // After each clip is placed, totalVideoTime becomes the video left after that clip ends,
        // and totalAudioTime becomes the length of the clips not yet placed. The next call to
        // calcInsertTime uses these values.
        for (index in insertMap.indices) {
            var startTime = calcInsertTime(index, insertMap, videoDurationInMillis, totalVideoTime, totalAudioTime)
            var endTime = startTime + insertMap[index].audioDuringTimeInMs
            totalVideoTime = videoDurationInMillis - endTime
            totalAudioTime -= insertMap[index].audioDuringTimeInMs
            insertMap[index].startTime = startTime
            insertMap[index].endTime = startTime + insertMap[index].audioDuringTimeInMs
            XLog.i(
                TAG, "" + index + "句的插入时间为：" + insertMap[index].startTime + " 音频结束时间为：" + insertMap[index].endTime
            )
        }
    }


    /**
     * Chooses the start of clip index given the previously placed clips. The rules are: pack clips
     * back to back when the remaining audio fills the remaining video; follow the previous clip
     * when it runs past this clip's subtitle time; start at the subtitle time when all later clips
     * still fit after this one; otherwise start early enough for them to fit.
     */
    private fun calcInsertTime(
        index: Int,
        insertModels: List<InsertModel>,
        totalVideoDurationMillis: Long,
        videoEffectiveTime: Long,
        totalAudioTime: Long
    ): Long {
        XLog.i(TAG, "TOTAL VIDEO : $videoEffectiveTime  AUDIO : $totalAudioTime")
        // Example: a 5000 ms video with two 2000 ms clips at subtitle times 1000 and 4000. Clip 0
        // lands at 1000 and ends at 3000. That leaves 2000 ms of video and 2000 ms of audio, so
        // clip 1 starts at the previous end, 3000.
        if (totalAudioTime >= videoEffectiveTime) {
            XLog.i(
                TAG,
                "当前音频总时长大于视频时长，所以从最开始合并 $index ${if (index == 0) 0L else insertModels[index - 1].endTime}"
            )
            return if (index == 0) {
                XLog.i(TAG, "当前为首个音频，从0开始")
                0L
            } else {
                //返回前一个的结束时间
                XLog.i(TAG, "当前为非首个音频，从前一个结束时间开始 $index ${insertModels[index - 1].endTime}")
                insertModels[index - 1].endTime
            }
        } else {
            if (index > 0) {
                // Prevents overlap: a clip whose subtitle time falls before the previous clip's
                // end starts right at that end. A subtitle time equal to the end goes on to the
                // check below.
                if (insertModels[index - 1].endTime > insertModels[index].subtitleTime) {
                    XLog.i(
                        TAG,
                        "如果前一个音频合成完成时间大于下一个的字幕时间，则直接拼在前一个音频之后 $index ${insertModels[index - 1].endTime} ${insertModels[index].subtitleTime}"
                    )
                    return insertModels[index - 1].endTime
                }
            }
            // Example: a 10000 ms video with 2000 ms clips at 1000 and 3000. For clip 0, 10000 -
            // 3000 = 7000 is at least the remaining 2000 ms, so it starts at 1000.
            if (((totalVideoDurationMillis - (insertModels[index].subtitleTime + insertModels[index].audioDuringTimeInMs) >= (totalAudioTime - insertModels[index].audioDuringTimeInMs)))
            ) {
                XLog.i(
                    TAG,
                    "当前插入的音频时间点满足在字幕时间插入 $index ${insertModels[index].subtitleTime} totalAudioTime$totalAudioTime"
                )
                return insertModels[index].subtitleTime
            } else {
                XLog.i(
                    TAG,
                    "当前插入的音频需要在字幕时间之前插入，因为后续音频总时长超过了字幕时间到结束的时间 $index ${insertModels[index].subtitleTime} totalAudioTime$totalAudioTime"
                )
                // 0L是开头从0开始
                val value1 =
                    videoEffectiveTime - totalAudioTime + if (index == 0) 0L else insertModels[index - 1].endTime

                return value1
            }
        }
    }


    /**
     * 将音频文件进行动态平衡
     */
    private fun dynamicBalanceVoice() {
        // Runs on IO, and its result arrives through dynamicCallback. createWork calls this only
        // after checking that the mixed file exists, which the non-null assertion relies on.
        lifecycleScope.launch(Dispatchers.IO) {
            XLog.i(TAG, "READY TO DYNAMICBALANCE VOICE")
            FFMpegUtil.dynamicBalanceVoice(finllyOutputAudioFile!!.absolutePath, "balance", -17.0, ".wav", dynamicCallback)
        }
    }

    /**
     * 上传动态平衡后的音频，没有结果时上传合成的音频
     */
    private fun uploadAudio(output: String?) {
        // The path is stored for onFailed before the upload starts. A null or empty output makes
        // the upload fall back to the unbalanced mix.
        finalZipAudioFile = output ?: ""
        if (output.isNullOrEmpty()) {
            uploadToOss(finllyOutputAudioFile!!)
        } else {
            uploadToOss(File(output))
        }
    }

    private fun readyData() {
        //视频与音频合成
        finllyOutputAudioFile?.also {
            // The service job is given the resolved video path and the unbalanced mix.
            startMediaServiceTaskForMixVideoAndVideo(videoPath, it.absolutePath)
        }
    }

    private fun protectOss() {
        // The loading overlay stays visible until createStudyReport finishes or some step fails.
        showHideScoringLoading(true)
        // The opus id must be known before createWork runs, because the service output path and
        // the OSS key both contain it.
        mViewModel.getOpusId(0, courseModel.courseId, session.id).ioToMain().subscribe({
            XLog.i(TAG, "uploadToOss opusid: $it")
            opusId = it.opusId
            lifecycleScope.launch(Dispatchers.IO) {
                createWork()
            }
        }, {
            XLog.i("BaseActivity", "uploadToOss error: $it")
            showHideScoringLoading(false)
            showUploadFailedDialog()
            EventReporter.reportError(
                Constants.courseTitleWithOutCourseId,
                Constants.pageIDDemo,
                sessionId = sessionId.toString(),
                message = ""
            )
        }).addTo(compositeDisposable)
    }

    /**
     * 上传音频到 oss 并上报
     */
    private fun uploadToOss(file: File) {
        // Logs the file's size, whether it exists and the network type before uploading.
        XLog.i(
            TAG,
            "${file.path}  ${file.length()}  ${file.exists()} net: ${NetWorkUtil.getNetworkType(MainApplication.instance)}"
        )
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_audio")
        // The object key has the form ops_audio/uid/opusId/audio.wav, so each new opus id gets its
        // own key.
        val objectKey = "ops_audio/" + AuthManager.instance.uid + "/" + opusId + "/audio.wav"
        // Launched in GlobalScope, not lifecycleScope, so the upload is not cancelled when the
        // activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                TOSManager.putObject(objectKey, file)
            } catch (e: Throwable) {
                Log.d(TAG, "ERROR: ${e.message}")
                showHideScoringLoading(false)
                showUploadFailedDialog()
                EventReporter.reportError(
                    Constants.courseTitleWithOutCourseId,
                    Constants.pageIDDemo,
                    sessionId = sessionId.toString(),
                    message = ""
                )
                return@launch
            }
            // The success handling switches to Main. It clears protectHandler, tracks the upload
            // and then reports the object key to the server.
            withContext(Dispatchers.Main) {
                protectHandler.removeCallbacksAndMessages(null)
                val params: HashMap<String, String> = HashMap()
                params["course"] = Constants.courseTitle.substringAfter("_") + courseSessionName
                params["condition"] = markCountTotal.toString()
                params["whether_good_speak"] =
                    if (markCountTotal * 1.0 / totalContextLength < 90.0) "" else ""
                EventReporter.track("upload_work_music_success", EventReporter.buildParams(params))
                // Only after the server accepts the key does createStudyReport load the share
                // data, and that request hides the overlay when it finishes.
                mViewModel.reportOssAudio(opusId, objectKey).ioToMain().subscribe({
                    XLog.i(TAG, "音频上报完成，准备生成视频")
                    createStudyReport()
                    runOnUiThread {
                    }
                }, {
                    XLog.i(TAG, "音频上报异常：$it")
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                    EventReporter.reportError(
                        Constants.courseTitleWithOutCourseId,
                        Constants.pageIDDemo,
                        sessionId = sessionId.toString(),
                        message = ""
                    )
                }).addTo(compositeDisposable)
            }
        }
    }

    private fun startMediaServiceTaskForMixVideoAndVideo(inputVideo: String, audioPath: String) {
        XLog.i(TAG, "startMediaServiceTaskForMixVideoAndVideo $inputVideo $audioPath")
        // Uses opusId, so this must run after protectOss has set it.
        val outputPath = FileUtils2.getOpusVideoPath(opusId)
        val serviceIntent = Intent(this, MediaTaskService::class.java)
        serviceIntent.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        bundle.putString("task", "mix_audio_and_video")
        bundle.putInt("session_id", sessionId)
        bundle.putBoolean("task_auto_upload", true)
        bundle.putString("video_path", inputVideo)
        bundle.putString("audio_path", audioPath)
        bundle.putLong("cut_timestamp", 0L)
        bundle.putString("output_path", outputPath)
        bundle.putString("course_id", courseModel.courseId.toString())
        bundle.putInt("type", 1)
        bundle.putInt("opus_id", opusId)
        serviceIntent.putExtra("bundle", bundle)
        // The job is queued with job id 1, and MediaTaskService reads its parameters from the
        // "bundle" extra. With task_auto_upload set, the service is expected to handle its own
        // output.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, serviceIntent)
    }


    /**
     * 获取学习报告的分享信息
     */
    private fun createStudyReport() {
        // The learn report is requested first, and its recordId, or 0 when missing, feeds
        // shareDetail. On success the page fills the share fields, hides the overlay, re-enables
        // the complete button and shows the share button. On error it only hides the overlay and
        // re-enables the button.
        mViewModel.learnReport(
            courseModel.courseId,
            AuthManager.instance.userInfo?.uid ?: ""
        )
            .flatMap { bm ->
                mViewModel.shareDetail(bm.data?.recordId ?: 0)
            }.ioToMain()
            .subscribe({
                shareData = it.guidePop
                shareInfo = it.guideShare
                courseCover = it.courseCover
                courseName = it.courseName
                showHideScoringLoading(false)
                recordCompleteIv.isEnabled = true
                shareButtonIv.visibility = View.VISIBLE
            }, {
                showHideScoringLoading(false)
                recordCompleteIv.isEnabled = true
            }, { })
            .addTo(compositeDisposable)
    }

    /**
     * 展示分享视图
     */
    private fun showShareView() {
        // The popup is anchored under the share button. The friend option sets shareType 0 and the
        // moments option sets 1, and both build the poster before sharing.
        val shareView = ShareView(this)
        PopupWindowCompat.showAsDropDown(shareView, shareButtonIv, 0, 0, Gravity.LEFT)
        val wechatFriend = shareView.contentView.findViewById<ImageView>(R.id.wechatFriend)
        val wechatCircle = shareView.contentView.findViewById<ImageView>(R.id.wechatCircle)
        wechatFriend.setOnClickListener {
            shareType = 0
            initPosterView(shareData)
            showShareDialog()
            var params: HashMap<String, String> = HashMap()
            params["button_name"] = ""
            EventReporter.track("results_page_share_successful", EventReporter.buildParams(params))
        }

        wechatCircle.setOnClickListener {
            shareType = 1
            initPosterView(shareData)
            showShareDialog()
            var params: HashMap<String, String> = HashMap()
            params["button_name"] = ""
            EventReporter.track("results_page_share_successful", EventReporter.buildParams(params))
        }
    }


    /**
     * 展示特殊弹窗
     */
    private fun showSpecialPopDialog() {
        // Opened through ARouter with the buy-bean and first-class arguments. Closing it leads to
        // the result page, and its middle button only tracks the click.
        val fragment: BaseDialogFragment<*> =
            (ARouter.getInstance().build("/dialog/routeDialog")
                .withSerializable("can_buy_bean", specialPop.canBuyBean)
                .withBoolean("first_class", true)
                .withString("fromActivity", javaClass.simpleName)
                .navigation(this) as BaseDialogFragment<*>).apply {
                dialogCloseClickListener = (object : DialogCloseClickListener {
                    override fun closeClick() {
                        this@apply.dismiss()
                        goToResult()
                    }
                })
                btnOnClickListener = (object : BtnOnClickListener {
                    override fun onMiddleClick(view: View?) {
                        super.onMiddleClick(view)
                        var params: HashMap<String, String> = HashMap()
                        params["condition"] = if (specialPop.inviteGift) "邀请有礼结果页"
                        else if (specialPop.popType == 1) ""
                        else ""
                        params["learning_report_type"] = ""
                        params["button_name"] = "邀请有礼活动"
                        EventReporter.track(
                            "results_page_click_window_share_button",
                            EventReporter.buildParams(params)
                        )
                    }
                })
            }
        // Set as soon as the dialog opens, so returning to this page after leaving it for any
        // reason goes on to the result.
        isDialogShare = true
        val fm = supportFragmentManager
        fragment.show(fm, "commonDialogFragment")
        var params: HashMap<String, String> = HashMap()
        params["condition"] = if (specialPop.inviteGift) "邀请有礼结果页"
        else if (specialPop.popType == 1) ""
        else ""
        params["learning_report_type"] = ""
        EventReporter.track("results_page_pop_up_window", EventReporter.buildParams(params))
    }

    /**
     * 展示分享报告弹窗
     */
    private fun shareReport() {
        // The dialog receives the share data, the pop model, the cover, the course name and the
        // averaged score. Left selects the image share, right the friend share, and middle opens
        // the WeChat mini program.
        val fragment = ARouter.getInstance().build("/dialog/RecordResultShareDialog")
            .withSerializable("share_info", shareData)
            .withParcelable("share_pop", specialPop)
            .withString("course_cover", courseCover)
            .withString("course_name", courseName)
            .withInt("course_score", totalScore)
            .navigation(this) as BaseDialogFragment<*>
        fragment.btnOnClickListener = (object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                shareType = 1
                isDialogShare = true
                initPosterView(shareData)
                showShareDialog()
            }

            override fun onMiddleClick(view: View?) {
                isDialogShare = true
                // The path's query carries the user's phone, uid and userId. A null userInfo puts
                // the text "null" in each place.
                val path = "/pages/reward/home/home?phone=${AuthManager.instance.userInfo?.phone}" +
                        "&uid=${AuthManager.instance.userInfo?.uid}" +
                        "&userId=${AuthManager.instance.userInfo?.userId}"
                WXSkip.skipToWeChatMiniProgram(path, -1, "", this@ActiveRecordResultActivity)
            }

            override fun onRightClick(view: View?) {
                shareType = 0
                isDialogShare = true
                initPosterView(shareData)
                showShareDialog()
            }
        })
        // Closing the dialog dismisses it and goes to the result page.
        fragment.dialogCloseClickListener = (object : DialogCloseClickListener {
            override fun closeClick() {
                fragment.dismiss()
                goToResult()
            }
        })
        val fm = supportFragmentManager
        fragment.show(fm, "sharedialog")
    }

    /**
     * 按分享方式分享给微信好友或以图片分享
     */
    private fun showShareDialog() {
        XLog.i("BaseJsBridge", "$shareInfo")
        // shareInfo is captured before posting to the UI thread, so the share uses the value
        // present at the time of the call.
        val shareBean = shareInfo
        runOnUiThread {
            if (shareType == 0) {
                XLog.i("BaseJsBridge", "")
                shareWeChatFriend(shareBean)
            } else {
                XLog.i("BaseJsBridge", "")
                shareWeChatMomentsByImage(contentScrollView, posterConstraintLayout)
            }
        }
    }

    private fun shareWeChatFriend(shareBean: StudyReportGuideShare?) {
        XLog.i(TAG, "mShareInfo:$shareBean")
        // shareData.shareType 1 shares a web link and 2 shares a mini program; any other value
        // shares nothing.
        if (shareData?.shareType == 1) {
            ShareHelper.share(
                0,
                "${shareBean?.url}",
                shareBean?.thumbUrl ?: "",
                shareBean?.title ?: "",
                shareBean?.desc ?: ""
            )
        } else if (shareData?.shareType == 2) {
            ShareHelper.shareMiniProgram(
                shareBean?.title ?: "",
                shareBean?.desc ?: "",
                shareBean?.thumbUrl ?: "",
                "${shareData?.miniProgramPath ?: ""}"
            )
        }
    }

    private fun shareWeChatMomentsByImage(shareBoard: View, shareImageView: View) {
        lifecycleScope.launch(Dispatchers.Main) {
        }
    }

    /**
     * 填充分享海报内容
     */
    private fun initPosterView(bean: StudyReportGuidePop?) {
        XLog.i(TAG, "initPosterView is called $bean")
        // The poster is loaded as a bitmap with 20 px rounded corners into cardPictureView. A
        // failed load leaves the view unchanged.
        Glide.with(this).asBitmap()
            .load(bean?.posterUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(20)))
            .into(object : CustomViewTarget<RoundedImageView, Bitmap>(cardPictureView) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    cardPictureView.setImageBitmap(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                }
            })
        // Calling toString on a null bean field produces the text "null" in these counters.
        poemTextView.text = TextSpanUtils.buildHighlightText(bean?.poemCount.toString(), "", "")
        // When the user has no recited works, the second counter shows the read word count.
        if (bean != null && bean.workCount == 0) {
            XLog.i(TAG, "当用户朗诵作品为0时,展示累计阅读")
            workTextView.text = TextSpanUtils.buildHighlightText(bean.readWordCount.toString(), "", "")
        } else {
            workTextView.text = TextSpanUtils.buildHighlightText(bean?.workCount.toString(), "", "")
        }
        expressTextView.text = TextSpanUtils.buildHighlightText(bean?.expressCount.toString(), "", "")
        val qrContent = "${bean?.qrCodeUrl}"
        // The QR bitmap is generated as a 72 dp square from the bean's qrCodeUrl.
        val qrCodeImage = QrCodeGenerator.getQrCodeImage(
            qrContent,
            AutoSizeUtils.dp2px(this, 72.0f),
            AutoSizeUtils.dp2px(this, 72.0f)
        )
        scanImg.setImageBitmap(qrCodeImage)
        if (bean != null) {
            // The avatar is loaded only for a non-empty URL, cropped to a circle.
            if (bean.avatarUrl?.isNotEmpty() == true) {
                Glide.with(this).load(bean.avatarUrl)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(avatarImageView)
            }
        }
        nickNameTextView.text = bean?.nickName
        if (bean != null && bean.poemName?.contains("") == true) {
            poemNameTextView.text = bean.poemName.toString()
            return
        }
        poemNameTextView.text = "《${bean?.poemName}》"
    }

    override fun getLayout(): Int {
        return R.layout.activity_read_poem_result_active
    }

    override fun onBackPressed() {

    }


    override fun onResume() {
        super.onResume()
        // Resumes only after onStop. The timer is restarted only when the insert models already
        // exist, because the timer reads them.
        if (onPageStop) {
            onPageStop = false
            if (hasReadyAudioData) startTimer()

            videoExoPlayer?.playWhenReady = true
            audioExoPlayer?.playWhenReady = true
        }
        // Returning from a share or special dialog action leads straight to the result page.
        if (isDialogShare) {
            isDialogShare = false
            goToResult()
        }

    }

    override fun onStop() {
        super.onStop()
        onPageStop = true
        // A cancelled Timer cannot be reused, which is why startTimer always creates a new one.
        timer?.cancel()
        videoExoPlayer?.playWhenReady = false
        audioExoPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        // Pending handler work is cleared and both players are released before the base class is
        // torn down.
        protectHandler.removeCallbacksAndMessages(null)
        videoExoPlayer?.release()
        audioExoPlayer?.release()
        mHandler.removeCallbacksAndMessages(null)

        super.onDestroy()
    }

    /**
     * GoTo Result Pager
     */
    private fun goToResult() {
        // Passes the intent's progress and experience flags on to ResultActivity, with 100 and
        // false as fallbacks, and closes this page.
        startActivity(
            ResultActivity.getIntent(
                this, sessionPosition,
                sessionId, sessionType, questionList.size, courseSessionName,
                intent.getIntExtra("course_id", 0),
                intent.getIntExtra("", 0),
                SessionActivity.pageTag,
                intent.getIntExtra("activity_id", 0),
                courseProgress = intent.getIntExtra("course_progress", 100),
                isExp = intent.getBooleanExtra("course_is_exp", false),
                sessionIdKey = intent.getIntExtra("session_id_key", 0)
            )
        )
        finish()
    }

    private val dynamicCallback = object : FFMpegUtil.SynthesisCallback {
        override fun onSuccess(path: String?) {
            XLog.i(TAG, "onSuccess $path")
            // A null or empty path makes uploadAudio use the unbalanced mix.
            uploadAudio(path)
        }

        override fun onFailed() {
            XLog.i(TAG, "onFailed")
            // Reuses the last stored output path. When it is empty, uploadAudio falls back to the
            // unbalanced mix.
            uploadAudio(finalZipAudioFile!!)
        }
    }

    /**
     * 展示加载动画
     *
     * @param isShow Boolean
     * @param tipResId Int
     */
    private fun showHideScoringLoading(isShow: Boolean, @StringRes tipResId: Int = R.string.works_scoring) {
        // Always posts to Main, so IO coroutines and Rx callbacks can call it. While shown, the
        // overlay is made focusable and clickable so that it blocks touches on the page below.
        lifecycleScope.launch(Dispatchers.Main) {
            if (isShow) {
                findViewById<ConstraintLayout>(R.id.loadingCl).apply {
                    isFocusable = true
                    isClickable = true
                    visibility = View.VISIBLE
                }
                findViewById<LottieAnimationView>(R.id.loadingAv).apply {
                    this.setImageAssetsFolder("images")
                    this.setAnimation("lottie_loading.json")
                    this.playAnimOnViewWithoutSystemScaleValue(this)
                }
                findViewById<FontTextView>(R.id.loadingTipFtv).apply {
                    text = getString(tipResId)
                }
            } else {
                findViewById<ConstraintLayout>(R.id.loadingCl).apply {
                    isFocusable = false
                    isClickable = false
                    visibility = View.GONE
                }
                findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
            }
        }
    }

    fun startTimer() {
        XLog.i("WatchVideoActivity", "startTimer() called")
        // Cancels any earlier timer before scheduling so only one ticks. The task runs every 32 ms
        // with no initial delay, and each tick does its work on the UI thread.
        timer?.cancel()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        // At most one clip starts per tick. For example, with currQuestionNum -1
                        // the tick checks question 0, and once the video position passes that
                        // question's start time it moves to 0, highlights the row and plays its
                        // clip. Nothing happens after the last question.
                        var nextQuestion = currQuestionNum + 1
                        if (questionList.size <= nextQuestion) {
                            return@runOnUiThread
                        }
                        // Finds the model for the next question by questionId rather than by
                        // index.
                        insertMap.forEach {
                            if (it.questionId == questionList[nextQuestion].questionId) {
                                val videoStartTime = it.startTime
                                if (nextQuestion >= 0 && questionList.size > nextQuestion && questionList[nextQuestion].type == 109) {
                                    // The video player always exists here because initPlayer
                                    // created it during onCreate.
                                    if (videoExoPlayer!!.currentPosition > videoStartTime) {
                                        XLog.i(TAG, "playAudio: $nextQuestion")

                                        currQuestionNum = nextQuestion
                                        poetryAdapter?.notifyItemState(currQuestionNum)

                                        // Preparing a new source replaces the previous clip. A
                                        // missing clip file leaves the player as it is, but the
                                        // row still advances.
                                        audioExoPlayer?.apply {
                                            playWhenReady = true
                                            getRecordFile()?.also {
                                                this.prepare(createMediaSource(Uri.fromFile(it)))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, 0, 32)
        }
    }

    private fun getRecordFile(): File? {
        // Only an index past the end returns null here; currQuestionNum has been set to a valid
        // index before this is called.
        if (currQuestionNum >= questionList.size) return null
        val q = questionList[currQuestionNum]
        // Builds the clip path from the recording folder stored in initData and the question's
        // clip name. It returns null when that file does not exist.
        val input = "$fileFolderName" + File.separator + "clip" + File.separator + FileUtils2.getClipFileName(q)
        val file = File(input)
        XLog.i(TAG, "getAudioPathList file.isFile: $input  ${file.isFile}")
        if (file.exists()) {
            return file
        } else {
            return null
        }
    }

}
