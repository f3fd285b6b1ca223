/*
 * Runs a session of child question views on top of one main video, switching the page between a
 * dialogue layout and an interactive layout as the main video plays, driving the camera preview
 * and recording, and queueing crop and mix jobs for the recorded clips. setSessionAndQuestionV3
 * collects the type 114 questions, onAdd builds the players and reads the layout list, and
 * showQuestion starts the main video, a 30 ms layout timer and the first child through next().
 * Each child reports back through the listener methods here, and onQuestionFinished schedules a
 * delayed crop task and advances. Crop tasks are kept in pendingVideoTasks so onActivityResume can
 * post them again after onActivityPause clears the handler.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.app.JobIntentService
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieDrawable
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.camera.viewmodel.CameraState
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.QRegulationManager
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.course.question.interfaces.IVideoReadPoemListener
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.v3.PageLayout
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.ui.manager.CourseManager
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.spherical.SphericalGLSurfaceView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlinx.android.synthetic.main.q_video_read_poem_container_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Acts as the parent of every child question view and as its listener, so children call back into
 * this class for video, camera and reporting. Calls that need the outer screen are forwarded to
 * qListener or videoListener.
 */
class QVideoReadPoemContainerView : BaseQuestionView, IQuestionVideoAction, IVideoReadPoemListener, QuestionListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Set by startTimer and polled every 30 ms to match the main-video position against
     * layoutList; cancelTimer stops it.
     */
    private var timer: Timer? = null//定时器
    private var opusId: Int = 0
    /**
     * Bound to rightMvPlayer in initPlayer; in this class only its playWhenReady flag is toggled,
     * and onActivityDestroy releases it.
     */
    var mvPlayer: SimpleExoPlayer? = null
    /**
     * Plays the error-scene clip in leftErrorPlayer; each playErrorUrl call prepares it with a new
     * source.
     */
    var errorPlayer: SimpleExoPlayer? = null

    /**
     * Time ranges taken from the session's video info in onAdd. startTimer and
     * realChangePageLayout dereference it with !!, so onAdd must run before showQuestion starts
     * the timer.
     */
    var layoutList: List<PageLayout>? = null
    /**
     * Holds -1 until a layout has been applied, then 1 after showDialogueLayout and 2 after
     * showInteractiveLayout; it is written at once, before the posted view changes run.
     */
    var currentLayout = -1
    @Volatile
    @JvmField
    var currentPosition = 0L//当前视频的时间戳
    var transparentLeftTopView: ImageView? = null
    var currentPlayingSource = ""
    /**
     * Absolute path of the session's mv video, or "" when ResourceManager finds no file; the mix
     * job receives it as "video_path".
     */
    private var mvVideoPath = ""
    var logCount = 0
    /**
     * Maps question id to crop length in seconds as doVideoTask computes it; the mix bundle sums
     * these, and an id with no entry counts as 0.
     */
    private val totalRecordDuring: MutableMap<Int, Double> = LinkedHashMap()
    /**
     * Type 114 questions in session order, used to find the start time of the following read-poem
     * question. Entries are only appended and are never cleared here.
     */
    private val readPoemList: MutableList<Question> = ArrayList()
    /**
     * Last state reported by rightMainPlayer's listener, -1 before any report; checkVideoFinished
     * compares it with 4.
     */
    private var currentMainPlayState = -1

    /**
     * Starts at -1 so the first next() call selects index 0.
     */
    private var currentQuestionIndex = -1
    /**
     * Crop runnables mapped to the absolute uptime they were posted for. Each runnable removes
     * itself when it runs, so the map holds only tasks that have not run yet.
     */
    private val pendingVideoTasks: MutableMap<Runnable, Long> = LinkedHashMap()

    /**
     * Captured from rightMainPlayer.z when the mv starts; in this class it is only logged.
     */
    var currentMainVideoZ = 0f
    var mvPlaybackState = -1

    companion object {
        private const val TAG: String = "QVideoReadPoemContainerView"
        var cameraPreviewWidth = -1
        var cameraPreviewHeight = -1
    }

    override fun getLayoutId(): Int {
        return R.layout.q_video_read_poem_container_layout
    }

    override fun getType(): Int {
        return -5
    }

    override fun getCourseId(): Int {
        return 0
    }

    override fun getFileOpusId(): Int {
        return 0
    }

    override fun needTips(): Boolean {
        return false
    }

    /**
     * Replaced by createQuestionView for each child; onQuestionFinished and
     * doGoneWhenMagicLottieFinished read it, so until the first child exists it is an empty
     * Question.
     */
    private var currentQuestion = Question()//当前question实例
    /**
     * Snapshot of sessionV3 taken in showQuestion; only its opusId is read, for the mix bundle.
     */
    private var currentSession = Session()

    /**
     * Scans every session question after super has stored the pair, keeping the type 114 ones in
     * session order for doVideoTask.
     */
    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        for (q in session.questions) {
            if (q.type == 114) {
                readPoemList.add(q)
            }
        }
    }

    /**
     * Players are built before the camera observer is attached and the views are hidden; the
     * observer only logs. Camera preview is readied on the next handler pass on API 26 and above,
     * and 1000 ms later below that.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        XLog.debug(TAG, "onAdd")
        initPlayer()
        // The context must be a SessionActivity, otherwise this cast throws ClassCastException;
        // the same cast is repeated in the camera helpers.
        val action = (context as SessionActivity).getCameraViewModel().getCameraState()
        action.observe(context as SessionActivity, Observer<CameraState> {
            XLog.debug(TAG, "observe")
        })
        leftTopBgImageView.visibility = View.INVISIBLE
        leftBottomBgImageView.visibility = View.INVISIBLE
        rightMainPlayer.visibility = View.INVISIBLE
        rightMainBgImageView.visibility = View.INVISIBLE
        // layoutList is read here, so the timer started later in showQuestion relies on onAdd
        // having run first.
        layoutList = sessionV3.videoInfo.layoutList
        mvVideoPath = ResourceManager.getResourceFile(sessionV3.videoInfo.mvVideoUrl)?.absolutePath ?: ""
        XLog.debug(TAG, "layoutList:${layoutList}   size:${layoutList?.size}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            questionHandler?.post(object : Runnable {
                override fun run() {
                    readyToPreview()
                }
            })
        } else {
            questionHandler?.postDelayed(object : Runnable {
                override fun run() {
                    readyToPreview()
                }
            }, 1000)
        }

    }

    /**
     * Order matters: views are made visible, currentSession is captured, the main video starts,
     * then the layout timer starts polling its position. Preview begins after 500 ms on API 26+ or
     * 2000 ms below, and next() adds the first child right away.
     */
    override fun showQuestion() {
        super.showQuestion()
        XLog.debug(TAG, "showQuestion")
        leftTopBgImageView.visibility = View.VISIBLE
        leftBottomBgImageView.visibility = View.VISIBLE
        rightMainBgImageView.visibility = View.VISIBLE
        fragment_container.visibility = View.VISIBLE
        currentSession = sessionV3
        startPlayMainVideo()
        //创建不断检查主视频时间戳的timer
        startTimer()
        questionHandler?.postDelayed(object : Runnable {
            override fun run() {
                startPreview()
            }
        }, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 500L else 2000)
        next()
    }

    /**
     * Advances to the next child question. An empty session sends message 10011 at once. Otherwise
     * the current child is removed and the index moves forward; once it passes the end, 10011 is
     * sent only if the main video state is already 4, else nothing more happens here. Example:
     * with 3 questions, the fourth call moves the index to 3 and reaches the end check.
     */
    fun next() {

        if (sessionV3.questions.isEmpty()) {
            questionHandler?.sendEmptyMessage(10011)
            return
        }

        // Safe on the first call because every step in removeQuestionView goes through a null-safe
        // call while no child exists.
        removeQuestionView()

        currentQuestionIndex++
        XLog.debug(TAG, "currentQuestionIndex :$currentQuestionIndex .questionList.size:${sessionV3.questions.size}")
        if (currentQuestionIndex >= sessionV3.questions.size) {//所有题目已经结束，去判断是否要结束环节
            XLog.debug(TAG, "所有题目已经结束，检查是否需要结束环节")
            if (checkVideoFinished())
                questionHandler?.sendEmptyMessage(10011)
            return
        }

        addQuestionView(0L)
    }

    private fun finishQuestion() {
    }

    /**
     * Posts at an absolute uptime and records it, so a repost on resume keeps the original
     * deadline. Example: delay 2000 at uptime 10000 stores 12000.
     */
    private fun postVideoTask(task: Runnable, delay: Long) {
        val uptime = SystemClock.uptimeMillis() + delay
        pendingVideoTasks[task] = uptime
        questionHandler?.postAtTime(task, uptime)
    }

    /**
     * Wraps the bundle in an intent for MediaTaskService and enqueues it with job id 1;
     * mixQuestionVideoAndAudio below sends its bundle the same way, so the bundle alone tells the
     * two jobs apart.
     */
    private fun cropQuestionVideoAndAudio(bundle: Bundle) {
        XLog.debug(TAG, "cropQuestionVideoAndAudio $bundle")
        val serverIntent = Intent(context, MediaTaskService::class.java)
        serverIntent.setAction("com.baijiahulian.madou.upload")
        serverIntent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(
                context,
                MediaTaskService::class.java,
                1,
                serverIntent
        )
    }

    private fun mixQuestionVideoAndAudio(bundle: Bundle) {
        XLog.debug(TAG, "mixQuestionVideoAndAudio $bundle")
        val serverIntent = Intent(context, MediaTaskService::class.java)
        serverIntent.setAction("com.baijiahulian.madou.upload")
        serverIntent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(
                context,
                MediaTaskService::class.java,
                1,
                serverIntent
        )
    }


    var currentErrorUrl: String = ""

    /**
     * True only when the last state reported by rightMainPlayer was 4; next() uses it to decide
     * whether to send 10011 after the final child.
     */
    fun checkVideoFinished(): Boolean {
        return currentMainPlayState == 4
    }

    /**
     * Collects the audio path of each type 114 question whose clip file exists under the audio
     * dir's "clip" folder, makes sure the mix dir exists, and returns "" when nothing was found.
     */
    private suspend fun mixAudio(): String {
        val audios = ArrayList<String>()
        val downloadDir = File(FileUtils2.getAudioDir())
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        for (i in 0 until sessionV3.questions.size) {
            val q = sessionV3.questions[i]
            if (q.type != 114) {
                XLog.debug(TAG, "")
            } else {
                val path = FileUtils2.getAudioDir() + File.separator + "clip" + File.separator + FileUtils2.getClipFileName(q)
                val recordFile = File(path)
                if (recordFile.exists()) {
                    audios.add(FileUtils2.getAudioFilePath(q))
                }
            }
        }
        val outputFile = File(FileUtils2.getMixDir())
        if (!outputFile.exists()) {
            outputFile.mkdirs()
        }
        if (audios.isEmpty()) {
            XLog.debug(TAG, "audios is empty")
            return ""
        }
        // runBlocking holds the calling thread while the native mix runs on the IO dispatcher, so
        // this returns only after mixAudios has finished.
        runBlocking {
            val amixAudio = object : AmixAudio() {
                override fun mixAudios(): Int {
                    return super.mixAudios(
                        audios.size,
                        audios.toTypedArray(), outputFile.absolutePath
                    )
                }
            }
            withContext(Dispatchers.IO) { amixAudio.mixAudios() }
        }
        // The returned path is that of the first collected audio file, checked for existence after
        // the mix.
        val resultFile = File(audios[0])
        return if (resultFile.exists()) {
            XLog.debug(TAG, "audios mix finished")
            resultFile.absolutePath
        } else {
            XLog.debug(TAG, "audios mix error")
            ""
        }
    }

    override fun showLottieTransition(animType: Int) {

    }

    /**
     * true makes lampLottie visible and loops the signal animation from the video_read_poem/signal
     * assets; false pauses it and removes it from layout with GONE.
     */
    fun playSignalLottie(needPlay: Boolean) {
        XLog.debug(TAG, "playSignalLottie called needPlay:$needPlay")
        if(needPlay)
        {
            lampLottie.visibility = View.VISIBLE
            lampLottie.repeatCount = LottieDrawable.INFINITE
            lampLottie.imageAssetsFolder = "video_read_poem/signal/images"
            lampLottie.setAnimation("video_read_poem/signal/signal.json")
            lampLottie.playAnimOnViewWithoutSystemScaleValue(lampLottie)
        }else{
            lampLottie.pauseAnimation()
            lampLottie.visibility = View.GONE
        }
    }

    private var currentQuestionView: BaseQuestionView? = null

    /**
     * Reads sessionV3.questions[currentQuestionIndex], so next() must have range-checked the index
     * first. The factory builds a view by question type; this container becomes its question and
     * video listener, read-poem and light-interaction views also get the read listener, and both
     * parameters are ignored.
     */
    override fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
        currentQuestion = sessionV3.questions[currentQuestionIndex]
        this.currentQuestionView = QuestionFactory.getInstance().getBaseQuestionView(context, currentQuestion.type)
        XLog.debug(TAG, "currentQuestionView:$currentQuestionView")
        this.currentQuestionView?.setQuestionListener(this)
        this.currentQuestionView?.setVideoActionListener(this)
        if (this.currentQuestionView is QVideoReadPoemView) {
            (this.currentQuestionView as QVideoReadPoemView).setVideoReadListener(this)
        }
        if (this.currentQuestionView is QLightInteractionView) {
            (this.currentQuestionView as QLightInteractionView).setVideoReadListener(this)
        }
        this.currentQuestionView?.setSessionAndQuestionV3(sessionV3, sessionV3.questions[currentQuestionIndex])
    }

    /**
     * The child gets a fully transparent background and is added to videoQuestionContainerView
     * before onAdd. The delay argument is not used; the child always gets sPosition 1 and delay 0.
     */
    override fun addQuestionView(delay: Long) {
        createQuestionView(false, 0)
        this.currentQuestionView?.setBackgroundColor(0x00000000)
        videoQuestionContainerView.addView(this.currentQuestionView)
        XLog.debug(TAG, "addQuestionView currentQuestionIndex:$currentQuestionIndex")
        this.currentQuestionView?.onAdd(currentQuestionIndex, 1, 0L)
    }

    /**
     * The listener is detached before release, then the view is taken out of the container and
     * told it was removed.
     */
    override fun removeQuestionView() {
        this.currentQuestionView?.removeQuestionListener()
        this.currentQuestionView?.releaseQuestion()
        videoQuestionContainerView.removeView(this.currentQuestionView)
        this.currentQuestionView?.onRemoved()
    }

    override fun getCocosLoadState(type: Int): Int {
        return -1
    }

    override fun back() {
        qListener?.back()
    }

    /**
     * rightMainPlayer plays the main video with no controls, a cover image and aspect-fill
     * scaling. Two ExoPlayer instances are created for the mv and error views. errorCover stays
     * visible until the error player renders its first frame.
     */
    private fun initPlayer() {
        rightMainPlayer.setAddControlView(false)
        rightMainPlayer.setCoverResource(R.drawable.video_cover)
        rightMainPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL)
        mvPlayer = SimpleExoPlayer.Builder(context).build()
        //绑定player
        rightMvPlayer.player = mvPlayer
        //初始化出错场景视频
        errorPlayer = SimpleExoPlayer.Builder(context).build()
        leftErrorPlayer.player = errorPlayer
        errorPlayer?.addListener(errPlayListener)
        errorPlayer?.addVideoListener(object : VideoListener {
            override fun onRenderedFirstFrame() {
                super.onRenderedFirstFrame()
                XLog.debug(TAG, "错误视频第一帧完成")
                errorCover.visibility = View.GONE
            }
        })
    }

    /**
     * Only logs the error player's state changes.
     */
    private val errPlayListener = object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            XLog.debug(TAG, "errorPlayer playbackState:$playbackState")
        }
    }

    override fun onActivityRestart() {
        super.onActivityRestart()
        currentQuestionView?.onActivityRestart()
        XLog.debug(TAG, "onActivityRestart")
    }

    /**
     * Pauses all three players and the position-check timer, then pauses the child.
     * removeCallbacksAndMessages(null) drops every pending handler task, crop tasks included,
     * which is why pendingVideoTasks keeps them. The 30 ms layout timer is not stopped here.
     */
    override fun onActivityPause() {
        super.onActivityPause()
        XLog.debug(TAG, "onActivityPause")
        rightMainPlayer.pause()
        cancelCheckTimer()

        errorPlayer?.playWhenReady = false
        mvPlayer?.playWhenReady = false

        currentQuestionView?.onActivityPause()
        questionHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Each pending crop task is removed and posted again at its stored uptime; one whose uptime
     * has already passed runs on the next handler pass. The mv restarts only if the active page
     * layout has mvState 1, then fixUi re-applies the layout.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        XLog.debug(TAG, "onActivityResume")
        currentQuestionView?.onActivityResume()
        rightMainPlayer.onResume()
        for ((task, uptime) in pendingVideoTasks) {
            questionHandler?.removeCallbacks(task)
            questionHandler?.postAtTime(task, uptime)
        }
        if (currentPageLayout != null) {

            XLog.debug("已经播放mv了")
            if (currentPageLayout!!.mvState == 1) {
                startPlayMvVideo(currentPageLayout!!)
            }
        }
        fixUi()
    }

    /**
     * Stops the layout timer and the position-check timer on top of the base release.
     */
    override fun releaseQuestion() {
        super.releaseQuestion()
        cancelTimer()
        cancelCheckTimer()
    }

    /**
     * With a non-empty mainVideoUrl the state listener is installed before the source is set and
     * playback starts, so no early state is missed. Every state is stored in currentMainPlayState
     * first: 6 sends 10011, 2 shows the player, and 3 hides leftMainCover when the interactive
     * layout is active. An empty url is only logged.
     */
    private fun startPlayMainVideo() {
        XLog.debug(TAG, "startPlayMainVideo")
        if (!TextUtils.isEmpty(sessionV3.videoInfo.mainVideoUrl)) {
            rightMainPlayer.setOnPlayStateChangedListener { state ->
                currentMainPlayState = state
                if (state == 6) {
                    XLog.debug(TAG, "主视频播放完成")
                    questionHandler?.sendEmptyMessage(10011)
                }
                if (state == 2) {
                    XLog.debug(TAG, "主视频prepared")
                    rightMainPlayer.visibility = View.VISIBLE
                }
                if (state == 3) {
                    XLog.debug(TAG, "主视频started")
                    if (currentLayout == 2) {
                        leftMainCover.visibility = View.GONE
                    }
                }
            }
            val urlSource = UrlSource()
            // The url string is given as-is; unlike getMainVideoPath, it is not resolved through
            // ResourceManager.
            urlSource.uri = (sessionV3.videoInfo.mainVideoUrl)
            rightMainPlayer.setLocalSource(urlSource)
            rightMainPlayer.setLoop(false)
            rightMainPlayer.start()
        } else {
            XLog.debug(TAG, "主视频文件不存在")
        }

    }

    private var checkTimer: Timer? = null

    private var currentPageLayout: PageLayout? = null

    /**
     * Both steps run on the UI thread. The inner post on rlStudent waits for a layout pass so
     * widths are known. mvPosition 1, 2 and 3 set x; any other value leaves x unchanged, and y
     * always centres fl_mv. Example: rlStudent x 0, width 900, height 600 and fl_mv 200 by 200
     * give x 400, 300 or 350 and y 200.
     */
    private fun startPlayMvVideo(layout: PageLayout) {
        post(Runnable {
            currentMainVideoZ = rightMainPlayer.z
            XLog.debug(TAG, "startPlayMvVideo ;currentMainVideoZ:$currentMainVideoZ")
            mvPlayer?.playWhenReady = true
            fl_mv.visibility = View.VISIBLE

            rlStudent.post(Runnable {
                when (layout.mvPosition) {
                    1 -> {
                        // rlStudent.width / 3 is integer division; with width 1000 it gives 333
                        // before the float addition.
                        fl_mv.x = rlStudent.x + rlStudent.width - rlStudent.width / 3 - fl_mv.width

                    }
                    2 -> {
                        fl_mv.x = rlStudent.x + rlStudent.width / 3f
                        XLog.debug(TAG, "fl_mv.width:${fl_mv.width} rlStudent.width:${rlStudent.width}")
                    }
                    3 -> {
                        fl_mv.x = rlStudent.x + (rlStudent.width - fl_mv.width) / 2f
                    }

                }
                fl_mv.y = rlStudent.y + (rlStudent.height - fl_mv.height) / 2f


            })
        })
    }

    /**
     * Asks the listener to hide its initial view, then sends message 10010 after 500 ms.
     */
    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        XLog.debug(TAG, "cloudExitAnimEnd")
        qListener?.initViewGone(true)
        questionHandler?.sendEmptyMessageDelayed(10010, 500)
    }

    /**
     * Dialogue layout: mv hidden, main player and background images shown, cover and evaluate tips
     * hidden. currentLayout changes at once, while the view changes wait for the posted runnable.
     */
    private fun showDialogueLayout() {
        currentLayout = 1
        post(Runnable {
            fl_mv?.visibility = View.GONE
            rightMainPlayer?.visibility = View.VISIBLE
            rightMvPlayer?.visibility = View.GONE

            leftMainCover?.visibility = View.GONE
            ivEvaluateTips?.visibility = View.GONE

            leftTopBgImageView?.visibility = View.VISIBLE
            leftBottomBgImageView?.visibility = View.VISIBLE
            rightMainBgImageView?.visibility = View.VISIBLE

            rightMainPlayer.setAddControlView(false)
        })

    }

    /**
     * Same view changes as showDialogueLayout, but without the setAddControlView(false) call.
     */
    private fun showDialogueLayoutWithOutAnim() {
        currentLayout = 1
        post(Runnable {

            fl_mv?.visibility = View.GONE

            rightMainPlayer?.visibility = View.VISIBLE

            rightMvPlayer?.visibility = View.GONE

            leftMainCover?.visibility = View.GONE
            ivEvaluateTips?.visibility = View.GONE
            leftTopBgImageView?.visibility = View.VISIBLE
            leftBottomBgImageView?.visibility = View.VISIBLE
            rightMainBgImageView?.visibility = View.VISIBLE
        })
    }

    /**
     * Interactive layout: fl_mv and leftMainCover are shown while rightMvPlayer stays GONE. The
     * cover is hidden again when the main player reports state 3 while currentLayout is 2.
     */
    private fun showInteractiveLayout() {
        currentLayout = 2
        post(Runnable {

            rightMainPlayer?.visibility = View.VISIBLE

            leftMainCover?.visibility = View.VISIBLE
            fl_mv?.visibility = View.VISIBLE
            rightMvPlayer?.visibility = View.GONE
            ivEvaluateTips?.visibility = View.GONE

            leftTopBgImageView?.visibility = View.VISIBLE
            leftBottomBgImageView?.visibility = View.VISIBLE
            rightMainBgImageView?.visibility = View.VISIBLE

            rightMainPlayer.setAddControlView(false)
        })
    }

    /**
     * Same view changes as showInteractiveLayout, but without the setAddControlView(false) call.
     */
    private fun showInteractiveLayoutWithOutAnim() {
        currentLayout = 2
        post(Runnable {
            rightMainPlayer?.visibility = View.VISIBLE
            leftMainCover?.visibility = View.VISIBLE
            fl_mv?.visibility = View.VISIBLE
            rightMvPlayer?.visibility = View.GONE
            ivEvaluateTips?.visibility = View.GONE
            leftTopBgImageView?.visibility = View.VISIBLE
            leftBottomBgImageView?.visibility = View.VISIBLE
            rightMainBgImageView?.visibility = View.VISIBLE
        })
    }

    /**
     * Does nothing while the main player's width equals 162 dp in pixels. Otherwise it re-applies
     * the interactive layout only when currentLayout is 2, because values 1 and -1 are excluded.
     */
    private fun fixUi() {
        XLog.debug(TAG, "fix ui")
        if (rightMainPlayer.layoutParams.width == AutoSizeUtils.dp2px(context, 162f)) {
            return
        }
        if (currentLayout != 1 && currentLayout != -1) {
            showInteractiveLayout()
        }
    }

    /**
     * Sends camera action 0 through the activity's camera view model; showQuestion and
     * stopRecordVideo schedule it.
     */
    fun startPreview() {
        XLog.debug(TAG, "startPreview")
        (context as SessionActivity).getCameraViewModel().setCameraAction(CameraAction(0))
    }

    /**
     * Sends camera action 100; onAdd schedules it before any preview starts.
     */
    fun readyToPreview(){
        XLog.debug(TAG, "readyToPreview")
        (context as SessionActivity).getCameraViewModel().setCameraAction(CameraAction(100))
    }

    /**
     * Any earlier timer is cancelled first, so only one poller runs. Ticks run on the Timer's own
     * thread, every 30 ms after the previous run, starting at once.
     */
    private fun startTimer() {
        XLog.debug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        //每隔30ms执行一次
        val millisInFuture: Long = 30
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentPosition = getCurrentPosition()
                for (layoutPosition in layoutList!!) {
                    // The entry already recorded as currentPageLayout is skipped. Once it is
                    // recorded, the same range does not fire again on every tick.
                    if (currentPageLayout === layoutPosition) {
                        continue
                    }
                    // The range is startTime+1 to endTime, both inclusive; null becomes 0, so an
                    // entry with no endTime never matches. Example: start 5000 and end 9000 match
                    // positions 5001 to 9000. If several entries match, each switches in list
                    // order and the last one wins.
                    if (currentPosition in ((layoutPosition.startTime ?: 0L) + 1)..(layoutPosition.endTime ?: 0L)) {
                        XLog.debug(TAG, "需要进行判断布局切换")
                        // indexOf returns the first equal element, so duplicate entries all
                        // resolve to the first index.
                        realChangePageLayout(layoutList!!.indexOf(layoutPosition))
                    }

                }
            }
        }, 0, millisInFuture)

    }

    /**
     * Records the entry as currentPageLayout first, so later ticks skip it. The same layout type
     * returns false, and type 2 still re-places the mv. A new type switches and returns true: type
     * 1 gives the dialogue layout, any other gives the interactive layout plus the mv. Example:
     * currentLayout -1 and an entry of type 2 switch to interactive and return true.
     */
    fun realChangePageLayout(index: Int): Boolean {
        currentPageLayout = layoutList!![index]

        if (currentLayout == layoutList!![index].layoutType) {
            XLog.debug(TAG, "需要切换的布局和目前的一样，不进行切换")

            if (currentLayout == 2) {

                startPlayMvVideo(layoutList!![index])
            }
            return false
        } else {
            XLog.debug(TAG, "需要切换的布局和目前的不一样，进行切换")
            if (layoutList!![index].layoutType == 1) {
                XLog.debug(TAG, "切换对话排版")

                showDialogueLayout()
            } else {
                XLog.debug(TAG, "切换互动排版")

                showInteractiveLayout()

                startPlayMvVideo(layoutList!![index])
            }
            return true
        }

    }

    /**
     * Tears everything down: child view, both timers, then stops and releases each ExoPlayer and
     * destroys the main player. None of them is recreated afterwards.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        removeQuestionView()
        cancelTimer()
        cancelCheckTimer()
        mvPlayer?.playWhenReady = false
        mvPlayer?.release()
        rightMainPlayer.onDestroy()
        errorPlayer?.playWhenReady = false
        errorPlayer?.release()
    }

    private fun cancelTimer() {
        XLog.debug(TAG, "cancelTimer() called")
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    override fun startPlay() {
        videoListener?.startPlay()
    }

    override fun stopPlay() {
        videoListener?.stopPlay()
    }

    override fun useController(use: Boolean) {
        videoListener?.useController(use)
    }

    /**
     * Reads the main player's position; the layout timer and the position checker call this from
     * their background threads.
     */
    override fun getCurrentPosition(): Long {
        return rightMainPlayer?.currentPosition ?: 0L
    }

    override fun hideLock() {
        videoListener?.hideLock()
    }

    override fun onQuestionStart() {
        qListener?.onQuestionStart()
    }

    override fun onQuestionStart(question: Question, session: Session) {
    }

    /**
     * Works out how long to wait before the finished question's crop task. With a successor whose
     * type is non-zero, the delay is its regulation startTimestamp minus record_end_time minus
     * 1000 when a type 114 bundle is given, else 6000. With no successor, a type 114 bundle gives
     * main duration minus record_end_time minus 1000, and anything else gives 6000.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.debug(TAG, "onQuestionFinished $qId $qType $star $data")
        val nextQ = getNextQuestionV3(qId)
        val delayTime = if (nextQ != null && nextQ.type != 0) {
            val regulation = QRegulationManager.parse(nextQ, BaseRegulation.RVideoReadPoem()) as BaseRegulation.RVideoReadPoem
            XLog.debug(TAG, "onQuestionFinished nextRegulation : $regulation ")
            if (regulation.startTimestamp != -1L && currentQuestion.type == 114 && data != null && data is Bundle) {
                val currentTime = data.getLong("record_end_time")
                XLog.debug(TAG, "onQuestionFinished currentTime : $currentTime ")
                regulation.startTimestamp - currentTime - 1000
            } else {
                6000L
            }
        } else if (currentQuestion.type == 114 && data != null && data is Bundle) {
            val currentTime = data.getLong("record_end_time")
            val lastDelay = rightMainPlayer.duration - currentTime - 1000
            XLog.debug(TAG, "onQuestionFinished rightMainPlayer.duration : ${rightMainPlayer.duration} ")
            lastDelay
        } else {
            6000L
        }
        // Clamps the delay into 0..6000 ms. Example: startTimestamp 20000 and record end 15000
        // give 4000; 20000 and 19500 give -500, which becomes 0; duration 60000 and end 30000 give
        // 28000, which becomes 6000.
        val temp = if (delayTime < 0) 0L else delayTime
        val tempDelay = min(temp, 6000L)
        XLog.debug(TAG, "onQuestionFinished delayTime : $tempDelay ")
        // Stays false when no bundle is given, so a null-data finish always advances.
        var isLast = false
        if (data != null && data is Bundle)
            isLast = data.getBoolean("is_last")
        XLog.debug(TAG, "isLast : $isLast")

        // Both branches post a delayed crop task. Only a non-last question advances with
        // next() right away, while its task still waits.
        if (isLast) {
            // Reads currentQuestion.type when the task runs; nothing advances in this branch, so
            // it is still the finished question.
            postVideoTask(object : Runnable {
                override fun run() {
                    pendingVideoTasks.remove(this)
                    if (currentQuestion.type == 114) {
                        doVideoTask(data)
                    }
                }
            }, tempDelay)
        } else {
            // The type is captured now because next() below replaces currentQuestion before the
            // delayed task runs.
            val finishedType = currentQuestion.type
            postVideoTask(object : Runnable {
                override fun run() {
                    pendingVideoTasks.remove(this)
                    if (finishedType == 114) {
                        doVideoTask(data)
                    }
                }
            }, tempDelay)
            next()
        }


    }

    /**
     * Acts only on a Bundle whose question_id names a type 114 question. The crop end, in seconds,
     * is the next read-poem question's startTime in ms / 1000 minus delay_time plus
     * crop_start_time, or start plus 6 for the last one. Example: start 12.0, delay 2.5 and next
     * startTime "30000" give end 39.5 and a stored length of 27.5.
     */
    fun doVideoTask(data: Any?) {
        //做视频处理
        if (data != null && data is Bundle && sessionV3.questions.any { it.id == data.getInt("question_id") && it.type == 114 }) {
            //对视频进行裁剪
            val isLast = data.getBoolean("is_last")
            val questionId = data.getInt("question_id")
            for (index2 in 0 until readPoemList.size) {
                if (readPoemList[index2].id != questionId) {
                    continue
                }
                XLog.debug(TAG, "current question : $questionId  q : ${readPoemList[index2]}   i :$index2")
                try {
                    val timeStamp = data.getDouble("crop_start_time")
                    val delay = data.getDouble("delay_time")

                    // startTime is a millisecond string; toLong throws on an empty or non-numeric
                    // value, and the catch below then leaves crop_time unset.
                    val lastDelay = if (readPoemList.size > index2 + 1) readPoemList[index2 + 1].startTime.toLong() / 1000.0 else -1.0
                    val end = if (lastDelay != -1.0) {
                        lastDelay - delay + timeStamp
                    } else {
                        timeStamp + 6
                    }
                    data.putDouble("crop_time", end)
                    XLog.debug(TAG, "cut video start : $timeStamp end : $end  lastDelay : $lastDelay  delay $delay")
                    totalRecordDuring[questionId] = (end - timeStamp)
                } catch (e: Exception) {
                    XLog.debug(TAG, e.message.toString())
                }
                break
            }

            // Covers an id missing from readPoemList or a failed parse. A last question gets no
            // default and is enqueued without crop_time.
            if (!data.containsKey("crop_time") && !isLast) {
                data.putDouble("crop_time", 6.00)
                totalRecordDuring[questionId] = 6.00
            }
            cropQuestionVideoAndAudio(data)
            // After the last crop job, builds the mix job: video and audio paths in readPoemList
            // order, the sum of stored crop lengths (6.0 + 27.5 + 6.0 gives 39.5), type 2, the
            // first question's start in seconds as delay_time, opus id and course id. If parsing
            // that start fails, delay_time is still written as 0.0.
            if (isLast)//如果是最后一个question则拼接问题
            {
                val mixData = Bundle()
                mixData.putString("task", "read_poem")
                mixData.putString("video_path", mvVideoPath)

                val videoList = ArrayList<String>()
                val audioList = ArrayList<String>()
                var offsetStart = 0.0
                var totalVideoDuring = 0.0
                readPoemList.forEachIndexed { _, element ->
                    videoList.add(FileUtils2.getVideoFilePath(element.id, element.type))
                    audioList.add(FileUtils2.getAudioFilePath(element))
                    totalVideoDuring += totalRecordDuring[element.id] ?: 0.0
                }
                mixData.putDouble("video_total_during", totalVideoDuring)

                mixData.putStringArrayList("video_path_list", videoList)
                mixData.putStringArrayList("audio_path", audioList)
                mixData.putInt("type", 2)
                if (readPoemList.isNotEmpty() && readPoemList[0].startTime.isNotEmpty()) {
                    try {
                        offsetStart = (readPoemList[0].startTime.toLong() / 1000.0)
                    } catch (e: Exception) {
                        XLog.debug(TAG, e.message.toString())
                    }
                    mixData.putDouble("delay_time", offsetStart)
                }
                mixData.putInt("opus_id", currentSession.opusId)
                mixData.putString("course_id", CourseManager.instance.courseId.toString())
                mixQuestionVideoAndAudio(mixData)
            }
        }
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        return qListener?.getMagicNumPosition()
    }

    override fun getNextQuestion(id: Int): Question2 {
        return qListener?.getNextQuestion(id) ?: Question2()
    }

    /**
     * Linear search by id: returns the following question, or a new empty Question when the id is
     * last or absent. With duplicate ids the first match wins.
     */
    override fun getNextQuestionV3(id: Int): Question {
        val q = sessionV3.questions
        q.forEachIndexed { index, element ->
            if (element.id == id) {
                return if (q.size > index + 1) {
                    q[index + 1]
                } else
                    Question()
            }
        }
        return Question()
    }

    override fun getRecoveryMode(): Int {
        return qListener?.getRecoveryMode() ?: 0
    }

    override fun initViewGone(isGone: Boolean) {
        qListener?.initViewGone(isGone)
    }

    override fun questionReport(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String, audioFileName: String, requestId: String, score: Int, learnDuring: Long) {
        XLog.debug(TAG, "questionReport score:$score audioFileName:$audioFileName")
        qListener?.questionReport(sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName, requestId, score, learnDuring)
    }

    override fun uploadFile(file: File?) {
        qListener?.uploadFile(file)
    }

    override fun uploadOpus(opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String, uploadInterface: UploadOpusInterface?, externData: String?, errorCount: Int, hintCount: Int, score: Int, isNewRecord: Boolean) {
        qListener?.uploadOpus(opusFile, videoDuration, starVal, evaluateRequestId, uploadInterface, externData, errorCount, hintCount, score, isNewRecord)
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        qListener?.loopOpus(requestId, loopOpusInterface)
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        qListener?.hasRecordOpus(recordOpusInterface)
    }

    override fun setRootViewBg(drawable: Drawable) {
        qListener?.setRootViewBg(drawable)
    }

    override fun setRootViewBg(resId: Int) {
        qListener?.setRootViewBg(resId)
    }

    override fun setRootViewBgWithColor(color: Int) {
        qListener?.setRootViewBgWithColor(color)
    }

    /**
     * Ignores every argument and, after 1000 ms, runs doGoneWhenMagicLottieFinished; the
     * eight-argument overload below does nothing.
     */
    override fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int, during: Long, needChangeMagicStoneLottie: Boolean) {
        XLog.debug(TAG, "showMagicStoneLottie() called")
        questionHandler?.postDelayed(object : Runnable {
            override fun run() {
                doGoneWhenMagicLottieFinished()
            }
        }, 1000)
    }

    override fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int, learnDuration: Long, needChangeMagicStoneLottie: Boolean, needShowMagicStoneLottie: Boolean) {
    }

    /**
     * Runs the child's transfer animation and, when it ends, hides the child and finishes it with
     * null data. Traced through onQuestionFinished, that gives a 6000 ms delay, a task that does
     * nothing because data is null, and an immediate next().
     */
    fun doGoneWhenMagicLottieFinished() {
        XLog.debug(TAG, "doGoneWhenMagicLottieFinished")
        currentQuestionView?.transferAnim(false, object : TransferAnimListener {
            override fun onAnimEnd() {
                currentQuestionView?.visibility = View.GONE
                onQuestionFinished(currentQuestion.id, currentQuestion.type, 0, null)
            }

            override fun onAnimStart() {
            }
        })
    }

    /**
     * Runs on the UI thread. An error first plays the error clip, then the position checker
     * starts, seeking only when no error was reported.
     */
    override fun reStartQuestion(errorUrl: String, timeStamp: Long, isError: Boolean) {
        post {
            if (isError) {
                currentErrorUrl = errorUrl
                playErrorUrl(errorUrl)
            }
            checkMainVideoIsRightPosition(timeStamp, !isError)
        }
    }

    //播放出错场景视频
    fun playErrorUrl(errorUrl: String) {
        rightMainPlayer.pause()
        rightMainPlayer.visibility = View.INVISIBLE
        leftErrorPlayer.visibility = View.VISIBLE
        errorCover.visibility = View.VISIBLE
        val file = ResourceManager.getResourceFile(errorUrl)
        if (file != null) {
            if (leftErrorPlayer.videoSurfaceView is SphericalGLSurfaceView)
            {
                leftErrorPlayer.onResume()
            }
            XLog.debug(TAG, "错误视频地址：${file.absolutePath}")
            errorPlayer?.prepare(createTestSource(file.absolutePath))
            errorPlayer?.playWhenReady = true
        } else {
            XLog.debug(TAG, "错误场景文件不存在 errorUrl:$errorUrl")
        }
    }

    /**
     * Builds an ExtractorMediaSource for the parsed path, using a user agent made from
     * applicationInfo.name, a bandwidth meter, and no event handler or listener.
     */
    fun createTestSource(url: String): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val mediaSource = ExtractorMediaSource(Uri.parse(url),
                DefaultDataSourceFactory(context, Util.getUserAgent(context, context.applicationInfo.name), bandwidthMeter), DefaultExtractorsFactory(), null, null)
        return mediaSource
    }

    /**
     * Parses the path into a Uri and delegates to the Uri overload.
     */
    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        XLog.debug(TAG, "createMediaSource : $resourcePath")
        val uri = Uri.parse(resourcePath)
        return createMediaSource(uri)
    }

    /**
     * The user agent is built from the app_name string resource.
     */
    private fun createMediaSource(resourceUri: Uri): ProgressiveMediaSource {
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, resources.getString(com.baijiahulian.maodou.course.R.string.app_name)))
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(resourceUri)
        return mediaSource
    }

    /**
     * Uses an HTTP-only data source factory with the literal user agent "user-agent".
     */
    private fun createNetMediaSource(url: String): ProgressiveMediaSource {
        XLog.debug(TAG, "createNetMediaSource : $url")
        val uri = Uri.parse(url)
        val dataSourceFactory = DefaultHttpDataSourceFactory("user-agent")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        return mediaSource
    }

    override fun setLastTempBackground(question: Question2,needAnim: Boolean) {
        qListener?.setLastTempBackground(question, needAnim)
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
        qListener?.setLastTempBackgroundV3(question, needAnim)
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        qListener?.selectRightPlayLottie(position, listener)
    }

    //校验主视频播放的时间戳
    fun checkMainVideoIsRightPosition(timeStamp: Long, isPlaying: Boolean) {
        XLog.debug(TAG, "checkMainVideoIsRightPosition timeStamp:$timeStamp")
        cancelCheckTimer()
        checkTimer = Timer()
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (isPlaying && getCurrentPosition() < timeStamp) {
                    post { seekMainVideoTime(timeStamp) }
                }
            }
        }, 2000, 500)
    }

    /**
     * Cancels without clearing the reference; cancelling the same Timer again has no further
     * effect.
     */
    fun cancelCheckTimer() {
        XLog.debug(TAG, "cancelCheckTimer")
        checkTimer?.cancel()
    }

    /**
     * Pauses, seeks to the timestamp converted to Int milliseconds, then starts playback again.
     */
    override fun seekMainVideoTime(timeStamp: Long) {
        XLog.debug(TAG, "seekMainVideoTime timeStamp:$timeStamp")
        rightMainPlayer.pause()
        rightMainPlayer.seekTo(timeStamp.toInt())
        rightMainPlayer.start()
    }

    override fun seekTo(position: Int) {
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        return false
    }

    /**
     * Creates the record file's parent directory if needed, then sends camera action 2 with that
     * path.
     */
    override fun startRecordVideo(question: Question) {
        val path = FileUtils2.getRecordFilePath(question)
        val recordFile = File(path)
        if (!recordFile.parentFile.exists())
            recordFile.parentFile.mkdirs()
        (context as SessionActivity).getCameraViewModel().setCameraAction(CameraAction(2, FileUtils2.getRecordFilePath(question)))
    }

    /**
     * Sends no stop action itself; it only schedules startPreview after the delay. The runnable
     * goes through questionHandler without being tracked, so a pause in between drops it.
     */
    override fun stopRecordVideo(delay: Long) {
        questionHandler?.postDelayed(object : Runnable {
            override fun run() {
                startPreview()
            }
        }, delay)
    }

    /**
     * Resolves the main video through ResourceManager and returns its absolute path, or "" when no
     * file is found.
     */
    override fun getMainVideoPath(): String {
        return ResourceManager.getResourceFile(sessionV3.videoInfo.mainVideoUrl)?.absolutePath
                ?: ""
    }

}
