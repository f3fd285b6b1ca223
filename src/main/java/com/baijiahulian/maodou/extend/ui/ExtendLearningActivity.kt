/*
 * Runs one extended learning session on the picture-recite course: listen (learnType 0),
 * follow-read (1) or recite (2), or, for session type 22, an audio explanation track. onCreate
 * reads the session, question list and course model from the intent, then calls next(). next()
 * either sets up an ExoPlayer whose progress is polled by a Timer and SessionHandler, or shows the
 * first question view built by QuestionFactory. Question views call back through the
 * QuestionListener, recite and report interfaces. Those callbacks upload recordings, run speech
 * evaluation through LearningViewModel and call next() again, which ends the screen through
 * doFinish(), toResult() or the result activity.
 */
package com.baijiahulian.maodou.extend.ui

import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.media.MediaSourceUtil
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.Question2 as CourseQuestion
import com.baijiahulian.maodou.course.data.Session2 as CourseSession
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView
import com.baijiahulian.maodou.learntools.question.QuestionReportListener
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.extend.QExtendLearnReciteQuestionView
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.baijiahulian.maodou.learntools.viewmodel.LearningViewModel
import com.baijiahulian.maodou.ui.widgets.DefaultTimeBar
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TimeFormatter
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.widget.FontTextView
import com.blankj.utilcode.util.PermissionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.TimeBar
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the host of one question view at a time: it receives its callbacks and owns the audio
 * player, timer and handler shared by the explanation-track path.
 */
class ExtendLearningActivity : BaseMvvmActivity<LearningViewModel>(),
        QuestionListener,
        QLearnReciteQuestionView.IReciteListener,
        QuestionReportListener {
    /**
     * The view model is built through the shared factory, and later code casts mViewModel to
     * LearningViewModel on each use.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int = R.layout.extend_activity_recite_layout
    override fun back() {}

    /**======================================== 答题相关回调和接口  start ==================================================== */
    //0 1 2
    private var learnType = 0
    /**
     * Host callbacks that this screen doesn't need either do nothing or return neutral values such
     * as 0, -1, null or new empty questions.
     */
    override fun createVideoProgress(progress: Int) {}

    override fun getCourseId(): Int = 0

    override fun getFileOpusId(): Int = 0

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {}

    /**
     * Only recite (learnType 2) uploads anything; for the other types the call only records the
     * new-record flag, which is later passed to the recite result screen.
     */
    override fun uploadOpus(
            opusFile: File,
            videoDuration: String,
            starVal: Int,
            evaluateRequestId: String,
            uploadInterface: UploadOpusInterface?,
            externData: String?,
            errorCount: Int,
            hintCount: Int,
            score: Int,
            isNewRecord: Boolean
    ) {
        this.mIsNewRecord = isNewRecord
        XLog.d(TAG, "uploadOpus")
        // isUploading makes toResult() return early, so the result screen can't open while the
        // report is still in flight.
        if (learnType == 2) {    //背诵
            isUploading.set(true)
            // A session id that isn't numeric is sent as 0; the error, hint and score counts are
            // sent as strings, with a fixed "0" between the score and the request id.
            val disposable = (mViewModel as LearningViewModel).reciteReport((currentSession.id.toIntOrNull() ?: 0),
                    pictureModel.courseId,
                    opusFile, externData ?: "", errorCount.toString(), hintCount.toString(), score.toString(), "0", evaluateRequestId)
                    .ioToMain()
                    .subscribe({
                        XLog.d(TAG, "uploadOpus finished")
                        isUploading.set(false)
                        currentQuestionView?.releaseQuestion()
                        // Success and failure take the same path: the flag is cleared, the
                        // question is released and next() runs. Since a question is already shown,
                        // next() then ends the session through doFinish(true).
                        next()
                    }, {
                        XLog.d(TAG, "uploadOpus error : $it")
                        isUploading.set(false)
                        currentQuestionView?.releaseQuestion()
                        next()
                    })
            disposable.addTo(compositeDisposable)
        }
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {}

    override fun getRecoveryMode(): Int = -1

    override fun getNextQuestion(id: Int): CourseQuestion {
        return CourseQuestion()
    }

    override fun getNextQuestionV3(id: Int): Question {
        return Question()
    }

    override fun onQuestionStart(question: Question, session: Session) {}

    override fun onQuestionStart() {}

    /**
     * Stores what the question view hands back. A PictureReciteModel becomes the recite result
     * later passed to the result screen, and its duration becomes currentQuestionPosition. A plain
     * Int is stored as the position. Then next() is called to finish or advance.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.d(TAG, "onQuestionFinished qid : $qId  qType: $qType start: $star  data: $data")
        if (data is PictureReciteModel) {
            reciteResult = data
            currentQuestionPosition = data.duration
        } else if (null != data && data is Int) {
            currentQuestionPosition = data
        }
        next()
    }

    /**
     * Keeps the 0-based sub-question index; quitReport() reports it 1-based as subject_number.
     */
    override fun onSubQuestionFinshed(index: Int) {
        subQuestionIndex = index
    }

    override fun showMagicStoneLottie(
            type: Int,
            voiceResult: String,
            voiceUrl: String,
            requestId: String,
            charIndex: Int,
            diff: Long,
            isCorrect: Boolean
    ) {
        // Plays the view's exit transition first, then hides the view and reports the question
        // finished with 0 stars and no data, which leads on to next().
        currentQuestionView?.transferAnim(false, object : TransferAnimListener {
            override fun onAnimStart() {}

            override fun onAnimEnd() {
                currentQuestionView?.visibility = View.GONE
                onQuestionFinished(currentQuestion.id, currentQuestion.type, 0, null)
            }
        })
    }

    override fun showMagicStoneLottie(
            selectErrorNumber: Int,
            voiceResult: String,
            voiceUrl: String,
            requestId: String,
            score: Int,
            learnDuration: Long,
            needChangeMagicStoneLottie: Boolean,
            needShowMagicStoneLottie: Boolean
    ) {
    }

    override fun getMagicNumPosition(): MutableList<Int>? = null
    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {}
    override fun setRootViewBgWithColor(color: Int) {}
    override fun setRootViewBg(resId: Int) {}
    override fun setRootViewBg(drawable: Drawable) {}
    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {}
    /**
     * Video creation is bracketed by the loading overlay: shown at start, hidden when finished.
     */
    override fun createVideoStart() {
        showLoadingView(true)
    }

    override fun createVideoFinished() {
        showLoadingView(false)
    }

    override fun getCocosLoadState(type: Int): Int = -1
    override fun initViewGone(isGone: Boolean) {}

    /**======================================== 答题相关回调和接口  end ==================================================== */

    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Sets up the explanation-track screen for session type 22. An empty session url, or one with
     * no local resource file, closes the activity.
     */
    private fun initEarsPlayer() {
        XLog.d(TAG, "initEarsPlayer: ${currentSession.url})")
        if (TextUtils.isEmpty(currentSession.url)) {
            finish()
            return
        }
        // ResourceManager maps the session url to a downloaded local file; the player reads that
        // file's absolute path.
        val resourceFile = ResourceManager.getResourceFile(currentSession.url)
        XLog.d(TAG, "资源包url为: ${resourceFile?.absolutePath}")
        resourceFile?.let {
            videoUrl = it.absolutePath

            // The player is built only once, so later calls just refresh the UI. It is prepared
            // paused; next() sets playWhenReady right after this method returns.
            if (audioPlayer == null) {
                //播放
                audioPlayer = SimpleExoPlayer.Builder(this).build()
                audioPlayer?.repeatMode = Player.REPEAT_MODE_OFF
                audioPlayer?.playWhenReady = false
                // Removing the listener before adding it keeps eventListener registered only once
                // on this player.
                audioPlayer?.removeListener(eventListener)
                audioPlayer?.addListener(eventListener)
                audioPlayer?.prepare(MediaSourceUtil.buildMediaSource(videoUrl, this))
            }

            //ui 处理

            findViewById<ViewStub>(R.id.sessionEars)?.visibility = View.VISIBLE

            // Setting the ViewStub visible inflates the track layout, so the lookups below can
            // find its views.
            findViewById<ConstraintLayout>(R.id.sessionRadioLayout)?.visibility = View.VISIBLE

            findViewById<View>(R.id.coverView).visibility = View.GONE

            hasInitPlayer = true

            XLog.d(TAG, "videoUrl:$videoUrl")
            findViewById<Group>(R.id.optWidgetGroup)?.visibility = View.GONE

            // Toggles playback on the player's current state and swaps the icon to match:
            // radio_pause while playing, radio_start while paused.
            findViewById<ImageView>(R.id.radioStart)?.run {
                setOnClickListenerWithEffect {
                    XLog.d(TAG, "click radio : ${audioPlayer?.isPlaying}")
                    if (audioPlayer?.isPlaying == true) {
                        audioPlayer?.playWhenReady = false
                        findViewById<ImageView>(R.id.radioStart)?.setImageResource(R.drawable.radio_start)
                    } else {
                        audioPlayer?.playWhenReady = true
                        findViewById<ImageView>(R.id.radioStart)?.setImageResource(R.drawable.radio_pause)
                    }
                }
            }

            findViewById<DefaultTimeBar>(R.id.radioProgress)?.addListener(timeBarListener)

            // The cover image is cropped to a circle with Glide before it is shown.
            val options = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(this)
                    .asBitmap()
                    .apply(options)
                    .load(currentSession.coverUrl)
                    .into(findViewById<ImageView>(R.id.radioCoverImg))
            findViewById<FontTextView>(R.id.radioTitle)?.text = currentSession.title

        } ?: finish()
    }

    /**
     * Playback is paused while the user drags the progress bar and resumed after the seek, so the
     * timer doesn't move the thumb during the drag.
     */
    private val timeBarListener = object : TimeBar.OnScrubListener {
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            audioPlayer?.run {
                playWhenReady = false
            }
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {}

        // Seeks first, then refreshes the bar and time labels at once with the dropped position
        // instead of waiting for the next 500 ms tick, then resumes playback.
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            audioPlayer?.run {
                seekTo(position)
            }
            setDuringTime(audioPlayer?.duration ?: 0L, position)
            audioPlayer?.run {
                playWhenReady = true
            }
        }
    }

    /**
     * Reacts to player state changes; these come only from the explanation-track player.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            XLog.debug(TAG, "onPlayerStateChanged: $playbackState")
            playState = playbackState
            when (playbackState) {
                // Each time the player becomes ready, the pause icon and back button are shown and
                // the progress timer is restarted. startTimer() cancels any earlier timer first,
                // so repeated READY states leave a single timer.
                Player.STATE_READY -> {
                    findViewById<ImageView>(R.id.radioStart).setImageResource(R.drawable.radio_pause)
                    findViewById<ImageView?>(R.id.commonBack)?.visibility = View.VISIBLE
                    startTimer()
                }
                // The natural end of the track closes the activity without any result screen.
                Player.STATE_ENDED -> {
                    earsEndOperation()
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            XLog.debug(TAG, "onPlayerError: ${error.type}")
        }
    }

    private var audioCurrentTime: Long = -1
    /**
     * Updates the progress bar and the position/duration labels; time is the track duration and
     * current the position, both in ms.
     */
    private fun setDuringTime(time: Long, current: Long) {
        if (currentSession.type == 15) {
            if (audioCurrentTime != -1L) {
                // For session type 15, a backward jump of more than 3 s that follows a position
                // within 1 s of the end counts as the track having finished. Example: duration
                // 60000, previous 59500, now 0 → 0 < 56500 and 59500 ≥ 59000, so the session ends.
                if (current < audioCurrentTime - 3000 && audioCurrentTime >= time - 1000) {
                    //大于3s的位移，则告知 session 播放结束
                    XLog.d(TAG, "setDuringTime : current $current audioCurrentTime : $audioCurrentTime, player error ,so go to result")
                    earsEndOperation()
                    return
                }
            }
            // The last position is remembered only for type 15 sessions; it starts at -1, which
            // skips the check on the first tick.
            audioCurrentTime = current
        }

        findViewById<DefaultTimeBar>(R.id.radioProgress).run {
            setDuration(time)
            setPosition(current)
        }
        findViewById<TextView>(R.id.radioPosition).text = TimeFormatter.format(current)
        findViewById<TextView>(R.id.radioDuration).text = TimeFormatter.format(time)
    }

    /**
     * The timer is stopped before finishing so no further progress ticks arrive.
     */
    private fun earsEndOperation() {
        cancelTimer()
        finish()
    }

    /**
     * Cancelling and purging drop the scheduled task; clearing the field lets startTimer() and
     * later calls tell that no timer is running.
     */
    private fun cancelTimer() {
        XLog.d(TAG, "cancelTimer() called")
        audioTimer?.apply {
            cancel()
            purge()
            audioTimer = null
        }
    }

    /**
     * Polls progress every 500 ms from the Timer's background thread. Each tick only posts message
     * 16, and SessionHandler applies it on its own thread. mainHandler is created only in next()
     * for type 22 sessions, so before that the ticks post nothing.
     */
    private fun startTimer() {
        XLog.d(TAG, "startTimer() called")
        cancelTimer()
        audioTimer = Timer()
        task = object : TimerTask() {
            override fun run() {
                // 16: 刷新播放进度
                mainHandler?.sendEmptyMessage(16)
            }
        }
        audioTimer!!.schedule(task!!, 0, 500)
    }

    /**
     * Wrapped in runOnUiThread so the video-creation callbacks can toggle the overlay from any
     * thread. Showing loads and plays the loading Lottie asset; hiding cancels it.
     */
    private fun showLoadingView(isShow: Boolean) {
        runOnUiThread {
            if(isShow){
                findViewById<ConstraintLayout>(R.id.loadingCl).visibility=View.VISIBLE
                findViewById<LottieAnimationView>(R.id.loadingAv).setImageAssetsFolder("images")
                findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")

                findViewById<LottieAnimationView>(R.id.loadingAv).playAnimOnViewWithoutSystemScaleValue(findViewById(R.id.loadingAv))
            }else{
                findViewById<ConstraintLayout>(R.id.loadingCl).visibility=View.GONE
                findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
            }
        }
    }

    /**
     * Returns true at once when the permission is already held. Otherwise it shows the request
     * overlay and returns false. The system request happens only after the user taps the button,
     * and its result reaches the question view as 0 (granted) or -1 (denied).
     */
    override fun requestPermissionForQuestion(
            qType: Int,
            questionId: Int,
            permission: String
    ): Boolean {
        XLog.d(
                TAG,
                "requestPermissionForQuestion $qType  $questionId  $permission"
        )
        if (ContextCompat.checkSelfPermission(
                        this,
                        permission
                ) == PackageManager.PERMISSION_GRANTED
        ) {
            XLog.d(TAG, "have permission $permission")
            findViewById<ConstraintLayout>(R.id.requestLayoutRoot).visibility = View.GONE
            return true
        } else {
            XLog.d(TAG, "don't have permission $permission")
            findViewById<ConstraintLayout>(R.id.requestLayoutRoot).visibility = View.VISIBLE
            // The click listener is set anew on every call that lacks the permission; each tap
            // hides the overlay before asking the system.
            findViewById<FontTextView>(R.id.surePermissionBtn).setOnClickListenerWithEffect {
                findViewById<ConstraintLayout>(R.id.requestLayoutRoot).visibility = View.GONE
                PermissionUtils.permission(permission).callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        currentQuestionView?.requestPermissionFinished(0)
                    }

                    override fun onDenied() {
                        currentQuestionView?.requestPermissionFinished(-1)
                    }

                }).request()
            }
        }

        return false
    }

    /**==============================================答题接口  end===================================================*/

    private var evaluationListener: EvaluationListener? = null

    /**
     * One EvaluationListener is created lazily and reused for every evaluation. It holds the
     * activity only weakly, so the speech engine can't keep a destroyed screen alive.
     */
    override fun startToEvaluate(content: String, params: EvalConfig) {
        if (evaluationListener == null) {
            evaluationListener = EvaluationListener(WeakReference(this))
        }
        (mViewModel as LearningViewModel).startRecite(
                content,
                params,
                evaluationListener!!
        )
    }

    override fun stopEvaluate() {
        (mViewModel as LearningViewModel).stopRecite()
    }

    override fun pauseEvaluate() {
        (mViewModel as LearningViewModel).pauseRecite()
    }

    override fun resumeEvaluate() {
        (mViewModel as LearningViewModel).resumeRecite()
    }

    /** ======================================== 题目切换的处理 start ======================================== */
    private var isFirstIn: Boolean = true
    /**
     * Volatile because it is read in log lines and callbacks. It stays -1 until next() shows the
     * first question.
     */
    @Volatile
    private var learnQuestionIndex = -1 // 题目row
    private var currentQuestionPosition = -1
    /**
     * The single question view currently attached to questionContainer, or null before the first
     * question.
     */
    private var currentQuestionView: BaseQuestionView? = null
    private var currentQuestion = CourseQuestion() //当前题目
    private var currentSession = CourseSession()
    private var questionList: MutableList<CourseQuestion> = mutableListOf()
    private var pictureReciteResult = PictureReciteResult() //背诵评测结果

    //是否新纪录
    private var mIsNewRecord: Boolean = false
    //结果数据
    private var reciteResult = PictureReciteModel()
    // 添加题目
    fun addQuestionView(delay: Long){
        // Must follow createQuestionView(). onAdd receives the question and session indices and
        // the start delay in ms.
        findViewById<FrameLayout>(R.id.questionContainer).addView(currentQuestionView)
        currentQuestionView?.onAdd(learnQuestionIndex, currentSessionPosition, delay)
    }
    // 移除题目
    fun removeQuestionView(){
        // Undoes addQuestionView() in order: the listener is detached first so release can't
        // trigger host callbacks, then the view is released, taken out of the container and told
        // it was removed.
        XLog.d(TAG, "removeQuestionView -> s:$currentSessionPosition  q: $learnQuestionIndex")
        currentQuestionView?.removeQuestionListener()
        currentQuestionView?.releaseQuestion()
        findViewById<FrameLayout>(R.id.questionContainer).removeView(currentQuestionView)
        currentQuestionView?.onRemoved()
    }

    @Volatile
    private var currentSessionPosition: Int = 0
    // 创建题目
    fun createQuestionView(changedSession: Boolean, forceToCreateType: Int){
        // Builds the view for currentQuestion. If forceToCreateType is not -1, the question's own
        // type is passed to the factory; next() passes 0, so the question type is used.
        XLog.d(TAG, "createQuestionView $changedSession")
        XLog.d(TAG, "createQuestionView -> s:$currentSessionPosition  q: $learnQuestionIndex type : ${currentQuestion.type}")
        currentQuestionView = QuestionFactory.getInstance().getBaseQuestionView(this, currentQuestion.id, if(forceToCreateType!=-1)currentQuestion.type else forceToCreateType)
        currentQuestionView?.run {
            // The view gets the activity's intent, so it can read the same extras.
            intent = this@ExtendLearningActivity.intent
        }
        currentQuestionView?.setQuestionListener(this)

        // Report and recite listeners are attached only when the view class matches learnType:
        // recite for 2, follow for 1, listen for 0. A mismatched view gets only the general
        // question listener.
        if (learnType == 2 && (currentQuestionView is QExtendLearnReciteQuestionView)) {   //背诵
            (currentQuestionView as QExtendLearnReciteQuestionView).setReciteListener(this)
            (currentQuestionView as QExtendLearnReciteQuestionView).setQuestionReportListener(this)
        }else if(learnType==1&&currentQuestionView is QExtendLearnFollowQuestionView){//跟读
            (currentQuestionView as QExtendLearnFollowQuestionView).setQuestionReportListener(this)
        }else if(learnType==0&&currentQuestionView is QExtendLearnListenQuestionView){//听辨
            (currentQuestionView as QExtendLearnListenQuestionView).setQuestionReportListener(this)
        }
        // The session and question are set last, after all listeners, so anything the view starts
        // from them can call back at once.
        currentQuestionView?.setSessionAndQuestion(currentSession, currentQuestion)
    }

    /**
     * Shows the question's background image from its local resource file. With no image name, or
     * no resolved file path, the current background is left as it is.
     */
    override fun setLastTempBackground(question: CourseQuestion, needAnim: Boolean) {

        runOnUiThread {
            if (!TextUtils.isEmpty(question.backgroundImage)) {
                val bgFile = ResourceManager.getResourceFile(question.backgroundImage)
                var bgFilePath = bgFile?.absolutePath
                XLog.d(TAG, "bgFilePath $bgFilePath")
                if (bgFilePath.isNullOrEmpty()) return@runOnUiThread
                findViewById<ImageView>(R.id.lastTempBg)
                        .setImageDrawable(FileUtils2.loadDrawable(this, bgFilePath))
            }
        }
    }

    /** ======================================== 题目切换的处理 end ========================================  */

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the back button is wired before the intent is read, and parseIntent() may
        // call finish(), in which case nothing else runs.
        super.onCreate(savedInstanceState)

        initView()

        parseIntent()
        if (isFinishing) return
        // The existing recite record is fetched in the background and stored for the result
        // screen; on failure the empty default is kept.
        queryRecite()
        // next() shows the first question or, for type 22, starts the track, before the view gets
        // onActivityCreate.
        next()
        currentQuestionView?.onActivityCreate()
        readReport()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.commonBack).setOnClickListenerWithEffect {
            showExitDialog()
        }
    }

    override fun onRestart() {
        super.onRestart()
        currentQuestionView?.onActivityRestart()
    }

    /**
     * Every resume forwards to the question view. The first resume, which directly follows
     * onCreate, is skipped for audio because next() already started playback there.
     */
    override fun onResume() {
        super.onResume()

        playBgMusic(false)
        currentQuestionView?.onActivityResume()

        if (isFirstIn) {
            isFirstIn = false
            return
        } else {
            // Later resumes restart the track and the progress timer that onPause stopped.
            audioPlayer?.playWhenReady = true
            startTimer()
        }
    }

    /**
     * Pauses the track and stops progress polling while the screen is hidden; onResume restores
     * both.
     */
    override fun onPause() {
        super.onPause()

        currentQuestionView?.onActivityPause()

        audioPlayer?.run {
            playWhenReady = false
        }

        cancelTimer()

        task = null
    }

    override fun onStop() {
        super.onStop()
        currentQuestionView?.onActivityStop()
    }

    /**
     * Releases both players and drops queued handler messages, so no pending tick can touch the
     * destroyed views.
     */
    override fun onDestroy() {
        super.onDestroy()
        currentQuestionView?.onActivityDestroy()
        MediaUtil.releasePlayer()
        audioPlayer?.release()

        mainHandler?.run {
            removeCallbacksAndMessages(null)
            mainHandler = null
        }
    }

    private var playState: Int = -1
    private var hasInitPlayer: Boolean = false
    private var audioPlayer: SimpleExoPlayer? = null
    private var audioTimer: Timer? = null
    private var task: TimerTask? = null
    private var videoUrl: String = ""
    /**
     * Created anew on each type 22 call to next(). It receives the timer's message 16 and
     * refreshes the progress views.
     */
    private var mainHandler: SessionHandler? = null

    private var subQuestionIndex = 0

    /**
     * Moves the session forward and is also its exit. Type 22 sessions go to the audio player.
     * Otherwise the first call shows question 0, and any later call finishes through
     * checkQuestionAndSessionBefore().
     */
    private fun next() {
        XLog.d(TAG, "next ${questionList.size} $learnQuestionIndex")
        // The explanation-track path returns early, so the question index and views are never used
        // for this session type.
        if (currentSession.type == 22) {
            XLog.d(TAG, "古诗讲解环节")
            mainHandler = SessionHandler(WeakReference(this))
            initEarsPlayer()
            audioPlayer?.run {
                playWhenReady = true
            }
            return
        }
        // Must run before the increment. With learnQuestionIndex already ≥ 0, the screen ends
        // instead of moving on, so only the question at index 0 is ever shown.
        if (checkQuestionAndSessionBefore()) {
            return
        }
        setLastTempBackground(currentQuestion, false)
        // The index goes from -1 to 0 on the first call, and the size check then picks that
        // question.
        learnQuestionIndex++

        if (questionList.size > learnQuestionIndex) {
            currentQuestion = questionList[learnQuestionIndex]
            XLog.d(TAG, "next currentQuestion $currentQuestion")
            XLog.d(TAG, "next currentQuestion $currentQuestion")

            // The old view is torn down before the new one is built, so the container holds at
            // most one question view.
            removeQuestionView()
            createQuestionView(false, 0)
            addQuestionView(0)

        } else {
            toResult()
        }

    }

    //题目为空或已开始答题时结束学习
    private fun checkQuestionAndSessionBefore(): Boolean {
        // Ends the learning in two cases. An empty list finishes without reporting a completion
        // event. A question that has already been shown finishes with the event reported.
        if (questionList.isEmpty()) {
            XLog.d(TAG, "next: sessionList.isEmpty")
            doFinish(false)
            return true
        } else if (learnQuestionIndex >= 0) {
            doFinish(true)
            return true
        }
        return false
    }

    /**
     * Opens the generic learning result screen with the learn type, course model and session, then
     * closes this activity.
     */
    private fun goToLearnResultActivity() {
        ARouter.getInstance().build("/extend/ExtendLearningResultActivity")
                .withInt("learn_type", learnType)
                .withSerializable("pictureModel", pictureModel)
                .withSerializable("session", currentSession)
                .navigation(this)
        finish()
    }

    /**
     * Sends a read report for this session and course; its result is ignored and errors are only
     * printed.
     */
    private fun readReport() {
        val disposable = (mViewModel as LearningViewModel)
                .readReport(currentSession.id.toString(), pictureModel.courseId.toString())
                .ioToMain()
                .subscribe({ }, { it.printStackTrace() })
        disposable.addTo(compositeDisposable)
    }

    // 根据听辨，跟读，背诵 类型来调用不同的分支出口方法

    private fun doFinish(needReport: Boolean) {
        // Picks the exit by learn type: listen and follow open the learning result screen, recite
        // goes through toResult(). finish() only schedules the close, so the tracking call after
        // it still runs when needReport is true.
        XLog.d(TAG, "doFinish---learnType:$learnType")
        when (learnType) {
            0 -> {
                goToLearnResultActivity()
                if (!needReport)
                    return

                ReportConstants.track("finish_listen_poetry", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                        }))
            }
            1 -> {
                goToLearnResultActivity()
                if (!needReport)
                    return

                ReportConstants.track("finish_follow_up", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                        }))
            }
            2 -> {
                toResult()
                if (!needReport)
                    return

                ReportConstants.track("finish_recite", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                        }))
            }
        }
    }

    private fun parseIntent() {
        // A missing learn_type extra falls back to 0 (listen).
        learnType = intent.extras?.getInt("learn_type") ?: 0
        XLog.d(TAG, "learnType $learnType")
        intent.getSerializableExtra("pictureModel")?.apply {
            pictureModel = this as PictureModel
        }
        // A missing session extra falls back to an empty string, which fails the type check below
        // and closes the activity.
        val s = intent.extras?.getSerializable("session") ?: ""

        if (s !is CourseSession) {
            XLog.d(TAG, "s 异常 $s")
            finish()
            return
        }
        currentSession = s
        XLog.d(TAG, "currentSession $currentSession")
        questionList.addAll(currentSession.questions)

        // Leftover files from an earlier run are deleted before starting: the recite audio
        // directory for recite, the follow-read recording for follow.
        if (learnType == 2) {
            if (File(getAudioPath()).exists()) {
                FileUtils2.delete(getAudioPath())
            }
        } else if (learnType == 1) {   //跟读
            FileUtils2.getFollowPath().also {
                val file = File(it)
                if (file.exists()) {
                    FileUtils2.delete(file.absolutePath)
                }
            }
        }
    }

    private var pictureModel = PictureModel() //图片背诵数据
    /**
     * Atomic because it is read in toResult() and written from the upload subscription callbacks.
     */
    private var isUploading = AtomicBoolean(false) //是否正在上传文件
    private fun queryRecite() {
        val disposable = (mViewModel as LearningViewModel)
                .pictureReciteRecordQuery(pictureModel.courseId)
                .ioToMain()
                .subscribe({
                    pictureReciteResult = it
                }, { it.printStackTrace() })
        disposable.addTo(compositeDisposable)
    }


    /**
     * Does nothing while a recite upload is running; the upload's completion calls next(), which
     * reaches this method again once the flag is cleared.
     */
    private fun toResult() {
        if (isUploading.get()) {
            return
        }
        // Only recite opens a dedicated result screen, passing the result model, new-record flag,
        // prior record and local video path. Every type then finishes this activity.
        if (learnType == 2) {
            //只有背诵才有结果页，其他的直接finish
            ARouter.getInstance().build("/extend/ExtendPictureReciteResultActivity")
                    .withSerializable("pictureModel", pictureModel)
                    .withSerializable("recite_result_model", reciteResult)
                    .withBoolean("is_new_record", mIsNewRecord)
                    .withSerializable("session", currentSession)
                    .withString("videoLocalPath", getReciteOutputMp4Path())
                    .withBoolean("is_from_record", false)
                    .withSerializable("record_result", pictureReciteResult).navigation(this)
        }
        finish()
    }

    /**
     * The exit prompt text depends on the learn type: recite has its own message, and listen and
     * follow share one.
     */
    fun showExitDialog() {

        val dialogContent = getString(
                if (learnType != 2) {
                    R.string.exit_learn_listenorread
                } else {
                    R.string.exit_learn_reicte
                })

        // The dialog fragment is obtained through the router and shown before its content is
        // filled in.
        val dialog = ARouter.getInstance().build("/commonui/CommonStyleDialogFragment")
                .withString("style", "home_exit_dialog").navigation(this) as CommonStyleDialogFragment
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
        dialog.updateContent(
                R.drawable.activity_new_year_tan_chuang_top_bg,
                "提示", dialogContent, false, "以后再学", "", "继续学习",
                object : BtnOnClickListener {
                    // The left "以后再学" button leaves: the media player is released, a quit event is
                    // tracked and the activity closes.
                    override fun onLeftClick(v: View?) {
                        super.onLeftClick(v)
                        dialog.dismiss()
                        MediaUtil.releasePlayer()
                        quitReport()
                        finish()
                    }

                    // The right "继续学习" button only dismisses the dialog, and learning goes on.
                    override fun onRightClick(v: View?) {
                        super.onRightClick(v)
                        dialog.dismiss()
                    }
                })

    }

    /**
     * Tracks which sub-question the user left on for the current learn type, as the 0-based index
     * plus one.
     */
    private fun quitReport() {
        XLog.d(TAG, "quit report : $subQuestionIndex")
        when (learnType) {
            0 -> {
                ReportConstants.track("quit_listen_poetry", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                            put("subject_number", subQuestionIndex + 1)
                        }))
            }
            1 -> {
                ReportConstants.track("quit_follow_up", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                            put("subject_number", subQuestionIndex + 1)
                        }))
            }
            2 -> {
                ReportConstants.track("quit_recite", ReportConstants.buildParams(hashMapOf<String, Any>()
                        .apply {
                            put("course", pictureModel.name)
                            put("subject_number", subQuestionIndex + 1)
                        }))
            }
        }
    }

    /**
     * Question and file reports from question views are accepted and ignored here.
     */
    override fun questionReport(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuring: Long
    ) {

    }

    override fun uploadFile(file: File?) {

    }

    companion object {

        const val TAG = "RECITE_TAG"

        /**
         * Runs the progress refresh on the handler's looper, not the Timer thread. It holds the
         * activity weakly and drops messages once the activity is gone.
         */
        class SessionHandler(private val weakReference: WeakReference<ExtendLearningActivity>) : Handler() {

            override fun handleMessage(msg: Message) {
                if (weakReference.get() == null)
                    return

                when (msg.what) {
                    // Message 16 is the 500 ms progress tick from startTimer(); it passes the
                    // player's duration and position, or 0 without a player.
                    16 -> {
                        weakReference.get()?.run {
                            setDuringTime(audioPlayer?.duration ?: 0L, audioPlayer?.currentPosition ?: 0L)
                        }
                    }
                }
            }
        }

        //只传了指针
        class EvaluationListener(private val weakReference: WeakReference<ExtendLearningActivity>) : SpeechCallback {
            /**
             * Each callback forwards only while the activity still exists, learnType is 2 and a
             * question view is present. The view is then cast to QExtendLearnReciteQuestionView.
             */
            private fun getReference(): ExtendLearningActivity? = weakReference.get()

            override fun onResult(p0: EvaluatorResult, p1: Boolean) {
                getReference()?.apply {
                    if (learnType == 2 && null != currentQuestionView) {
                        (currentQuestionView as QExtendLearnReciteQuestionView).onResult(p0, p1)
                    }
                }
            }

            override fun onEndOfSpeech() {
                getReference()?.apply {
                    if (learnType == 2 && null != currentQuestionView) {
                        (currentQuestionView as QExtendLearnReciteQuestionView).onEndOfSpeech()
                    }
                }
            }

            override fun onError(p0: SpeechException) {
                getReference()?.apply {
                    if (learnType == 2 && null != currentQuestionView) {
                        (currentQuestionView as QExtendLearnReciteQuestionView).onError(p0)
                    }
                }
            }

            override fun onBeginOfSpeech(p0: String) {
                getReference()?.apply {
                    if (learnType == 2 && null != currentQuestionView) {
                        (currentQuestionView as QExtendLearnReciteQuestionView).onBeginOfSpeech(p0)
                    }
                }
            }

            override fun onVolumeChanged(p0: Int, p1: ByteArray) {}

        }

        /**
         * Recite recordings live under the app cache dir in recite/audio; parseIntent() clears
         * this path when a recite session starts.
         */
        fun getAudioPath(): String = MainApplication.instance.cacheDir.absolutePath + File.separatorChar + "recite/audio"
        fun getAudioImagePath(): String = getAudioPath() + "/output"
        /**
         * Example: a cache dir of /c gives /c/recite/audio/output/output.mp4, sent to the recite
         * result screen as videoLocalPath.
         */
        fun getReciteOutputMp4Path(): String = getAudioImagePath() + File.separator + "output.mp4"
    }

}
