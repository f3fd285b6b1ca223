package com.baijiahulian.maodou.course

import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.camera.viewmodel.CameraAction
import com.baijiahulian.maodou.camera.viewmodel.CameraState
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.manager.SessionFactroy
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.manager.initQuestionConfigV3
import com.baijiahulian.maodou.course.question.manager.initSessionType
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.CourseModelV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.vo.JumpSessionInfo
import com.baijiahulian.maodou.ui.BaseSessionActivity
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.widget.FontTextView
import io.reactivex.rxkotlin.addTo
import java.io.File

/**
 * Plays one entry of a course's lesson list (the CourseInfo at session_position_key, or the one
 * with id session_id_key): its sessions one after another, and in each session its questions one
 * after another. A session opens behind the transition clouds; each question is a view that
 * QuestionFactory makes from its type, and it tells this screen (its QuestionListener) when it
 * starts, what it reports and when it is done. When the last question of the last session is done
 * the result screen shows the stars (ResultActivity), which may come back here for the next entry;
 * an entry that made a work goes to the work's result screen first (workResult).
 */
@Route(path = "/course/SessionActivity")
class SessionActivity : BaseSessionActivity<CourseDataViewModel>(), QuestionListener {

    private var courseId = 0
    private var weekType = 0
    private var activityId = 0
    private var courseProgress = 100
    private var isExp = false
    private var isLastExp = false
    private var isGreyUser = false
    private var readHighScore = 0
    private var recoveryMode = 0
    private var sessionIdKey = 0
    private var courseSessionName = ""
    private var jumpSession = JumpSessionInfo()

    /** The place of the played entry in the lesson list. */
    private var sessionPosition = 0

    private var courseInfo0: CourseInfo? = null
    private val sessions = mutableListOf<Session>()

    private var currentSessionIndex = -1
    private var currentQuestionIndex = -1
    private var currentSession = Session()
    private var currentQuestion = Question()
    private var currentQuestionView: BaseQuestionView? = null

    /** Stars each finished question earned, by question id. */
    private val stars = LinkedHashMap<Int, Int>()

    private val cocosLoadState = HashMap<Int, Int>()

    private var questionContainer: FrameLayout? = null
    private var rootView: FrameLayout? = null
    private var lastTempBg: ImageView? = null
    private var rightLottie: LottieAnimationView? = null

    override fun getLayout(): Int = R.layout.activity_session

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (startTime == 0L) {
            startTime = System.currentTimeMillis()
        }
        initQuestionConfigV3()
        initSessionType()
        questionContainer = findViewById(R.id.questionContainer)
        rootView = findViewById(R.id.sessionRootView)
        lastTempBg = findViewById(R.id.lastTempBg)
        rightLottie = findViewById(R.id.rightLottie)
        findViewById<View>(R.id.commonBack)?.setOnClickListenerWithEffect { onBackPressed() }
        findViewById<FontTextView>(R.id.magicStoneNumber)?.text = Constants.magicStoneNumber.toString()
        getCameraViewModel().getCameraAction().observe(this, Observer { onCameraAction(it) })
        readIntent()
        if (!loadSessions()) {
            showToastOnTop("资源异常")
            finish()
            return
        }
        nextSession()
    }

    private fun readIntent() {
        courseId = intent.getIntExtra(CourseActivity.COURSE_ID, 0)
        weekType = intent.getIntExtra(CourseActivity.WEEK_TYPE, intent.getIntExtra("", 0))
        activityId = intent.getIntExtra("activity_id", 0)
        courseProgress = intent.getIntExtra("course_progress", 100)
        isExp = intent.getBooleanExtra("course_is_exp", false)
        isLastExp = intent.getBooleanExtra("course_is_last_exp", false)
        isGreyUser = intent.getBooleanExtra("isGreyUser", false)
        readHighScore = intent.getIntExtra("read_high_score", 0)
        recoveryMode = intent.getIntExtra("session_recovery_mode_key", 0)
        sessionIdKey = intent.getIntExtra("session_id_key", 0)
        sessionPosition = intent.getIntExtra("session_position_key", 0)
        courseSessionName = intent.getStringExtra(CourseActivity.COURSE_SESSION_NAME) ?: ""
        (intent.getSerializableExtra("jump_session") as? JumpSessionInfo)?.let { jumpSession = it }
    }

    /**
     * Finds the entry to play: the course handed in the intent, else the cached course of the
     * current course title. Only sessions of the types registered in initSessionType are played.
     */
    private fun loadSessions(): Boolean {
        val model = intent.getSerializableExtra("session_resource") as? CourseModelV3
            ?: CourseManagerV3.getCourseFromCache(Constants.courseTitle)?.courseModel
            ?: return false
        val courses = model.courses
        val info = courses.getOrNull(sessionPosition)
            ?: courses.firstOrNull { it.id == sessionIdKey }
            ?: return false
        if (courseId == 0) courseId = model.courseId
        courseInfo0 = info
        sessions.clear()
        info.sessions.filterTo(sessions) { SessionFactroy.instance.sessionMap.containsKey(it.type) }
        XLog.debug(TAG, "play ${info.name} (${info.id}) sessions:${sessions.size}")
        return true
    }

    /** Opens the next session behind the transition, or ends the entry after the last one. */
    private fun nextSession() {
        currentSessionIndex++
        if (currentSessionIndex >= sessions.size) {
            finishEntry()
            return
        }
        currentSession = sessions[currentSessionIndex]
        if (currentSession.courseId == 0) currentSession.courseId = courseId
        currentQuestionIndex = -1
        val transition = lottieTransition
        if (transition == null) {
            cloudEnterAnimEnd()
            cloudExitAnimEnd()
            return
        }
        transition.visibility = View.VISIBLE
        transition.imageAssetsFolder = "images"
        transition.setAnimation("lottie_transition.json")
        transition.removeAnimatorListener(lottieTransitionListener)
        transition.addAnimatorListener(lottieTransitionListener)
        transition.playAnimOnViewWithoutSystemScaleValue(transition)
    }

    /** Behind the clouds: the first question of the session is put up. */
    override fun cloudEnterAnimEnd() {
        if (!showNextQuestion()) nextSession()
    }

    /** The clouds are gone: the question starts. */
    override fun cloudExitAnimEnd() {
        currentQuestionView?.cloudExitAnimEnd()
    }

    override fun needChangeCloudAfterWebViewLoad(): Boolean = false

    /**
     * Replaces the question view with the next question's; returns false when the session has no
     * more questions.
     */
    private fun showNextQuestion(): Boolean {
        removeQuestionView()
        currentQuestionIndex++
        if (currentQuestionIndex >= currentSession.questions.size) {
            return false
        }
        currentQuestion = currentSession.questions[currentQuestionIndex]
        if (currentQuestion.sessionId == 0) currentQuestion.sessionId = currentSession.id
        if (currentQuestion.courseId == 0) currentQuestion.courseId = courseId
        if (currentQuestion.qTypeId == 0) currentQuestion.qTypeId = currentQuestion.type
        setLastTempBackgroundV3(currentQuestion, false)
        val view = QuestionFactory.getInstance().getBaseQuestionView(this, currentQuestion.id, currentQuestion.type)
        view.intent = intent
        view.setQuestionListener(this)
        view.setSessionAndQuestionV3(currentSession, currentQuestion)
        currentQuestionView = view
        questionContainer?.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        view.onAdd(currentQuestionIndex, currentSessionIndex, 0L)
        view.onActivityCreate()
        XLog.debug(TAG, "question ${currentQuestion.id} type ${currentQuestion.type} view ${view.javaClass.simpleName}")
        return true
    }

    private fun removeQuestionView() {
        currentQuestionView?.let {
            it.removeQuestionListener()
            it.releaseQuestion()
            questionContainer?.removeView(it)
            it.onRemoved()
            it.onActivityDestroy()
        }
        currentQuestionView = null
    }

    /**
     * The entry is played: a session that made a work goes on to that work's result screen
     * (workResult), which opens the result screen when it is done; else the result screen shows
     * the stars.
     */
    private fun finishEntry() {
        removeQuestionView()
        MediaUtil.releasePlayer()
        val info = courseInfo0 ?: return finish()
        val questionSize = sessions.sumOf { it.questions.size }
        XLog.debug(TAG, "entry ${info.id} done, stars $stars")
        val work = workResult()
        if (work != null) {
            work.navigation(this)
            finish()
            return
        }
        startActivity(
            ResultActivity.getIntent(
                this, sessionPosition, info.id, info.type.toIntOrNull() ?: 0, questionSize, courseSessionName,
                courseId, weekType, pageTag, activityId, courseProgress, isExp, isLastExp, sessionIdKey,
                jumpSession, readHighScore, isGreyUser
            )
        )
        finish()
    }

    /**
     * The result screen of the work the last such session of the entry made, with what the screen
     * reads: the small stage's take of its question of type 117 (SmallStageRecordResultActivity
     * reads the take named after current_question), or the follow-read container's recording
     * (type -5: its read_poem mix of the session's mv under the session's opusId is the work that
     * VideoRecordResultActivity plays and uploads). Null when no session made one.
     */
    private fun workResult(): Postcard? {
        val session = sessions.lastOrNull { s -> s.questions.any { it.type in WORK_RESULTS } } ?: return null
        val question = session.questions.last { it.type in WORK_RESULTS }
        return ARouter.getInstance().build(WORK_RESULTS.getValue(question.type))
            .withParcelable("session", session)
            .withSerializable("current_question", question)
            .withInt("session_position", sessionPosition)
            .withInt("session_id", session.id)
            .withInt("opus_id", session.opusId)
            .withString("video_result_mv", session.videoInfo.mvVideoUrl)
            .withString(CourseActivity.COURSE_SESSION_NAME, courseSessionName)
            .withInt(CourseActivity.COURSE_ID, courseId)
            .withInt(CourseActivity.WEEK_TYPE, weekType)
            .withInt("activity_id", activityId)
            .withInt("course_progress", courseProgress)
            .withBoolean("course_is_exp", isExp)
            .withInt("session_id_key", sessionIdKey)
    }

    private val courseData: CourseDataViewModel
        get() = mViewModel as CourseDataViewModel

    fun getCameraViewModel(): BaseCameraViewModel = courseData

    /**
     * The camera of the follow-read questions. This host has no camera: asked to open it, the
     * screen answers that it failed (state 2), and the questions go on without recording video.
     */
    private fun onCameraAction(action: CameraAction) {
        XLog.debug(TAG, "camera action ${action.action} ${action.path}")
        if (action.action == 100) {
            getCameraViewModel().setCameraState(CameraState(2))
        }
    }

    override fun onResume() {
        super.onResume()
        currentQuestionView?.onActivityResume()
    }

    override fun onPause() {
        super.onPause()
        currentQuestionView?.onActivityPause()
    }

    override fun onRestart() {
        super.onRestart()
        currentQuestionView?.onActivityRestart()
    }

    override fun onStop() {
        super.onStop()
        currentQuestionView?.onActivityStop()
    }

    override fun onDestroy() {
        removeQuestionView()
        MediaUtil.releasePlayer()
        super.onDestroy()
    }

    // ---- QuestionListener ----

    override fun back() {
        onBackPressed()
    }

    override fun getCocosLoadState(type: Int): Int = cocosLoadState[type] ?: -1

    override fun getCourseId(): Int = courseId

    override fun getFileOpusId(): Int = currentSession.opusId

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        courseData.loopUploadOpusResult(requestId).ioToMain().subscribe({
            loopOpusInterface.onSuccess(it.status, true)
        }, {
            loopOpusInterface.onFailed()
        }).addTo(compositeDisposable)
    }

    override fun initViewGone(isGone: Boolean) {
        findViewById<View>(R.id.commonBack)?.visibility = if (isGone) View.GONE else View.VISIBLE
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        val granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            requestPermissions(arrayOf(permission), qType and 0xFFFF)
        }
        return granted
    }

    override fun uploadFile(file: File?) {
        upload(file)
    }

    override fun uploadOpus(
        opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String,
        uploadInterface: UploadOpusInterface?, externData: String?, errorCount: Int, hintCount: Int,
        score: Int, isNewRecord: Boolean
    ) {
        courseData.uploadOpus(
            AuthManager.instance.userId, courseId, currentSession.id, currentQuestion.questionId,
            starVal, opusFile, videoDuration, evaluateRequestId
        ).ioToMain().subscribe({
            uploadInterface?.onSuccess(it.requestId)
        }, {
            XLog.debug(TAG, "uploadOpus failed ${it.message}")
            uploadInterface?.onFailed()
        }).addTo(compositeDisposable)
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        courseData.hasOpus(AuthManager.instance.userId, courseId, currentSession.id).ioToMain().subscribe({
            recordOpusInterface.getRecordOpusSuccess(it)
        }, {
            it.printStackTrace()
        }).addTo(compositeDisposable)
    }

    /** A question is done: the next one of the session, or the next session. */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.debug(TAG, "onQuestionFinished q:$qId type:$qType star:$star")
        stars[qId] = star
        resetTipsTimer()
        if (showNextQuestion()) {
            currentQuestionView?.cloudExitAnimEnd()
        } else {
            nextSession()
        }
    }

    override fun onQuestionStart() {
        cancelTipsTimer()
    }

    override fun onQuestionStart(question: Question, session: Session) {
        XLog.debug(TAG, "onQuestionStart ${question.id} of session ${session.id}")
    }

    override fun setRootViewBg(resId: Int) {
        rootView?.setBackgroundResource(resId)
    }

    override fun setRootViewBg(drawable: Drawable) {
        rootView?.background = drawable
    }

    override fun setRootViewBgWithColor(color: Int) {
        rootView?.setBackgroundColor(color)
    }

    override fun setLastTempBackground(question: Question2, needAnim: Boolean) {
        if (TextUtils.isEmpty(question.resourceKey)) return
        val file = ResourceManager.getResourceFile(question.resourceKey) ?: return
        lastTempBg?.setImageDrawable(Drawable.createFromPath(file.absolutePath))
    }

    /** The question's background picture (its extra content of type Image), when it has one. */
    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
        val image = question.extraContents.firstOrNull { it.type == "Image" }?.value ?: return
        val file = ResourceManager.getResourceFile(image) ?: return
        lastTempBg?.setImageDrawable(Drawable.createFromPath(file.absolutePath))
    }

    /**
     * The question is answered: it is reported with the stones it earned (3 without a wrong
     * answer, 2 after one, 1 after more), the stone animation plays, and the question leaves.
     */
    override fun showMagicStoneLottie(
        selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int,
        learnDuration: Long, needChangeMagicStoneLottie: Boolean
    ) {
        showMagicStoneLottie(selectErrorNumber, voiceResult, voiceUrl, requestId, score, learnDuration,
            needChangeMagicStoneLottie, true)
    }

    override fun showMagicStoneLottie(
        selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int,
        learnDuration: Long, needChangeMagicStoneLottie: Boolean, needShowMagicStoneLottie: Boolean
    ) {
        val star = starsFor(selectErrorNumber)
        val question = currentQuestion
        questionReport(currentSession.id, AuthManager.instance.userId, question.questionId, question.qTypeId, star,
            voiceResult, voiceUrl, requestId, score, learnDuration)
        if (needShowMagicStoneLottie) {
            findViewById<LottieAnimationView>(R.id.magicStoneView)?.let {
                it.imageAssetsFolder = "images"
                it.setAnimation("lottie_magic_stone.json")
                it.playAnimOnViewWithoutSystemScaleValue(it)
            }
        }
        val view = currentQuestionView
        if (view == null) {
            onQuestionFinished(question.id, question.type, star, null)
            return
        }
        view.transferAnim(false, object : TransferAnimListener {
            override fun onAnimStart() {}

            override fun onAnimEnd() {
                if (currentQuestionView === view && currentQuestion === question) {
                    view.visibility = View.GONE
                    onQuestionFinished(question.id, question.type, star, null)
                }
            }
        })
    }

    override fun questionReport(
        sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String,
        audioFileName: String, requestId: String, score: Int, learnDuration: Long
    ) {
        report(sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName, requestId, score, learnDuration)
    }

    override fun getRecoveryMode(): Int = recoveryMode

    /** Where the stone counter is on the screen: x, y. */
    override fun getMagicNumPosition(): MutableList<Int>? {
        val view = findViewById<View>(R.id.magicStoneNumber) ?: return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return mutableListOf(location[0], location[1])
    }

    /** Plays the right-answer animation over the chosen option, then tells the listener. */
    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        val lottie = rightLottie
        if (lottie == null) {
            listener?.onPlayEnd()
            return
        }
        lottie.x = position.left.toFloat()
        lottie.y = position.top.toFloat()
        lottie.visibility = View.VISIBLE
        lottie.removeAllAnimatorListeners()
        lottie.addAnimatorListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                lottie.visibility = View.GONE
                listener?.onPlayEnd()
            }
        })
        lottie.imageAssetsFolder = "images"
        lottie.setAnimation("lottie_select_right.json")
        lottie.playAnimOnViewWithoutSystemScaleValue(lottie)
    }

    override fun getNextQuestion(id: Int): Question2 = Question2()

    override fun getNextQuestionV3(id: Int): Question {
        val questions = currentSession.questions
        val index = questions.indexOfFirst { it.id == id }
        return if (index >= 0 && index + 1 < questions.size) questions[index + 1] else Question()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        XLog.debug(TAG, "permission ${permissions.joinToString()} for question type $requestCode")
    }

    companion object {
        private const val TAG = "SessionActivity"

        /** The tag the result screen is opened with, to come back here for the next entry. */
        const val pageTag = "SessionActivity"

        /** When the played entry started; the result screen reports the time it took. */
        var startTime = 0L

        /** The question types whose session makes a work, and the route of the work's result screen. */
        private val WORK_RESULTS = mapOf(
            117 to "/course/SmallStageRecordResultActivity",
            -5 to "/course/VideoRecordResultActivity"
        )

        /** Stars for a question answered after that many wrong answers. */
        fun starsFor(selectErrorNumber: Int): Int = when {
            selectErrorNumber <= 0 -> 3
            selectErrorNumber == 1 -> 2
            else -> 1
        }
    }
}
