/*
 * Shows the result screen at the end of a segment. It fetches the segment score through the view
 * model, then plays a one-, two- or three-star Lottie animation together with a sound effect and a
 * spoken voice. Intent extras written by getIntent are read in initData, and getSegmentResult
 * passes the response to storeResultAndShow, which calls showCongratulationsStar to start the
 * animation and the audio. The two finish signals, animation end and voice completion, both
 * increment the shared counter hasAllFinished, and only the second one calls showCardOrToSession.
 * That method may show poem cards first; goToSession then either returns home or, after a
 * one-second delay, opens the next session.
 */
package com.baijiahulian.maodou.ui

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.DialogFragmentDismissListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.card.CardDialogFragment
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.JumpSessionInfo
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.home.RefreshHomeEvent
import com.baijiahulian.maodou.res.repo.VersionInfo
import com.baijiahulian.maodou.res.task.ResourceManager
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.voice.QuestionVoiceManager
import com.google.gson.Gson
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.atomic.AtomicInteger
import org.greenrobot.eventbus.EventBus

class ResultActivity : BaseMvvmActivity<CourseDataViewModel>() {
    /**
     * Star score from the server, or 3 when the request fails; showCongratulationsStar picks its
     * animation from it and every report sends it as a string.
     */
    private var score = 0
    private var sessionTypeId = 0
    /**
     * Filled from the question_size extra through storeResultAndShow, not from any star count in
     * the server result.
     */
    private var starValue = 0
    private var courseId = 0
    private var weekType = 0
    private var isExpCourse = false
    private var sessionIdKey = 0
    private var activityId = 0
    private var isGreyUser = false

    /**
     * Kept in a field so the card dialog's dismissal can call goToSession after
     * showCardOrToSession has returned.
     */
    private var cardDialogDismissListener: DialogFragmentDismissListener? = null

    /**
     * Runs the delayed step of realToSessionOrFinished; onDestroy clears its queue so that step
     * cannot run after the activity is gone.
     */
    private val mHandler = Handler()

    /**
     * Lets onResume skip the first resume, because onCreate already starts the flow through the
     * network request; only later resumes replay the stars.
     */
    private var isFirst = true

    /**
     * Posted once from onCreate so subscribers learn the screen was entered; it carries no data.
     */
    class EnterResultActivityEvent

    /**
     * Poem cards from the result; they stay empty when the request fails, so showCardOrToSession
     * then skips the card dialog.
     */
    private var poemCardInfo: List<PoemCard> = emptyList()

    private var sessionName = ""

    /**
     * Resource name of the voice last started by playAudio, read by the animation-end report; it
     * stays empty if no voice file was found.
     */
    private var dynamicVoiceUrl = ""

    /**
     * Counts finish signals from the star animation and the voice, and is reset to 0 on each
     * replay. For example, the animation ends (1), then the voice completes (2), and that second
     * signal calls showCardOrToSession once.
     */
    private val hasAllFinished = AtomicInteger(0)

    companion object {
        private const val TAG = "ResultActivity"
        // Delay in milliseconds before realToSessionOrFinished leaves the page.
        private const val AUTO_NEXT_INTERVAL = 1000L

        // Every argument becomes an extra that onCreate, initData or realToSessionOrFinished reads
        // back; the optional arguments default to zero, false or an empty JumpSessionInfo.
        fun getIntent(
            context: Context,
            sessionPosition: Int,
            sessionId: Int,
            sessionTypeId: Int,
            questionSize: Int,
            courseSessionName: String,
            courseId: Int,
            weekType: Int,
            pageTag: String,
            activityId: Int = 0,
            courseProgress: Int = 0,
            isExp: Boolean = false,
            isLastExp: Boolean = false,
            sessionIdKey: Int = 0,
            jumpSession: JumpSessionInfo = JumpSessionInfo(),
            readHighScore: Int = 0,
            isGreyUser: Boolean = false
        ): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra("session_position", sessionPosition)
            intent.putExtra("session_id", sessionId)
            intent.putExtra("session_type_id", sessionTypeId)
            intent.putExtra("question_size", questionSize)
            intent.putExtra("course_session_name", courseSessionName)
            intent.putExtra("course_id", courseId)
            intent.putExtra("", weekType)
            intent.putExtra("tag", pageTag)
            intent.putExtra("activity_id", activityId)
            intent.putExtra("course_progress", courseProgress)
            intent.putExtra("course_is_exp", isExp)
            intent.putExtra("course_is_last_exp", isLastExp)
            intent.putExtra("session_id_key", sessionIdKey)
            intent.putExtra("read_high_score", readHighScore)
            intent.putExtra("jump_session", jumpSession)
            intent.putExtra("isGreyUser", isGreyUser)
            return intent
        }

        // Takes the same parameters as getIntent, all of them required, but stores some values
        // under different keys.
        fun getIntentForTest(
            context: Context,
            sessionPosition: Int,
            sessionId: Int,
            sessionTypeId: Int,
            questionSize: Int,
            courseSessionName: String,
            courseId: Int,
            weekType: Int,
            pageTag: String,
            activityId: Int,
            courseProgress: Int,
            isExp: Boolean,
            isLastExp: Boolean,
            sessionIdKey: Int,
            jumpSession: JumpSessionInfo,
            readHighScore: Int,
            isGreyUser: Boolean
        ): Intent {
            val intent = Intent(context, ResultActivity::class.java)
            intent.putExtra("session_position", sessionPosition)
            intent.putExtra("session_id", sessionId)
            intent.putExtra("session_type_id", sessionTypeId)
            intent.putExtra("question_size", questionSize)
            intent.putExtra("course_session_name", courseSessionName)
            intent.putExtra("test_score", weekType)
            intent.putExtra("tag", pageTag)
            intent.putExtra("course_id", courseId)
            intent.putExtra("activity_id", activityId)
            intent.putExtra("course_progress", courseProgress)
            intent.putExtra("course_is_exp", isExp)
            intent.putExtra("course_is_last_exp", isLastExp)
            intent.putExtra("", sessionIdKey)
            intent.putExtra("read_high_score", readHighScore)
            intent.putExtra("jump_session", jumpSession)
            intent.putExtra("isGreyUser", isGreyUser)
            return intent
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_result
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onBackPressed() {
        //屏蔽返回按钮
    }

    /**
     * activityId must be set before the result arrives because showCardOrToSession checks it;
     * initView hides the star view before initData starts the request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityId = intent.getIntExtra("activity_id", 0)
        XLog.debug(TAG, "activityId:$activityId")
        initView()
        initData()
        EventBus.getDefault().post(EnterResultActivityEvent())
    }

    override fun onStop() {
        super.onStop()
        XLog.debug(TAG, "onStop")
    }

    /**
     * Reports the finished segment with its score and with the time elapsed since
     * SessionActivity.startTime.
     */
    private fun reportFinishedSegment() {
        val params = HashMap<String, Any>()
        params["course"] = Constants.magicStoneNumber
        params["segment"] = Constants.readPoemPoetry
        params["score"] = score.toString()
        // Elapsed whole seconds, for example 45 000 ms gives 45; the time fields are only added
        // when this is at most 1000.
        val timestamp = (System.currentTimeMillis() - SessionActivity.startTime) / 1000
        if (timestamp <= 1000) {
            params["time"] = (timestamp / 1000).toString()
            params["time_int"] = timestamp.toInt()
        }

        ReportUtils.reportWithSelfServer("main_process", "client_finish_segment", params)
        SessionActivity.startTime = 0
    }

    /**
     * Reads the session extras, reports the page entry, and starts the result request only when
     * both ids are present.
     */
    private fun initData() {
        val sessionId = intent.getIntExtra("session_id", -1)
        val typeId = intent.getIntExtra("session_type_id", -1)
        val questionSize = intent.getIntExtra("question_size", 0)

        courseId = intent.getIntExtra("course_id", 0)
        weekType = intent.getIntExtra("", 0)
        isExpCourse = intent.getBooleanExtra("course_is_exp", false)
        sessionName = intent?.getStringExtra("course_session_name") ?: ""
        sessionIdKey = intent?.getIntExtra("session_id_key", 0) ?: 0
        isGreyUser = intent.getBooleanExtra("isGreyUser", false)
        XLog.debug(
            TAG,
            "sessionId : $sessionId sessionTypeId : $typeId  questionSize:$questionSize  courseId : $courseId$weekType" +
                    "  isExpCourse: $isExpCourse  sessionName: $sessionName  sessionIdKey: $sessionIdKey"
        )
        val params = HashMap<String, Any>()
        // Joins the ids with underscores, for example session 12, course 3, week type 1 and type 4
        // give "12_3_1_4".
        params["params"] = "${sessionId}_${courseId}_${weekType}_${typeId}"
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "enter_the_star_settlement_page", params)
        // -1 is the default for a missing extra; in that case no request is made and the page
        // stays on its hidden star view.
        if (sessionId != -1 && typeId != -1) {
            // Releases any player still running before the result audio starts.
            MediaUtil.releasePlayer()
            getSegmentResult(sessionId, typeId, questionSize)
        } else {
            XLog.error(TAG, "initData: sessionId 或 sessionTypeId 错误")
        }
    }

    /**
     * Keeps the star view hidden until a score is known; showCongratulationsStar makes it visible.
     */
    private fun initView() {
        //初始化动画
        val effectView = findViewById<LottieAnimationView>(R.id.congratulationsStarView)
        effectView?.apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Stores the result in fields because the animation listener, the voice listener and the later
     * navigation read them after this call returns.
     */
    private fun storeResultAndShow(score: Int, sessionTypeId: Int, starValue: Int, poemCardInfo: List<PoemCard>) {
        this.score = score
        this.sessionTypeId = sessionTypeId
        this.starValue = starValue
        this.poemCardInfo = poemCardInfo
        showCongratulationsStar()
    }

    /**
     * Runs all of initData again, so the page-entry report is sent again as well.
     */
    override fun onNetworkRetry() {
        mStatusLayoutManager?.showLoading()
        initData()
    }

    /**
     * On a later resume, for example after returning from the background, the animation and voice
     * are replayed and the finish counter starts again from zero.
     */
    override fun onResume() {
        super.onResume()
        if (isFirst) {
            isFirst = false
        } else {
            showCongratulationsStar()
        }
    }

    /**
     * Looks up the result voice for this session key and name; it either plays it or counts it as
     * finished at once.
     */
    private fun playAudio(fileName: String) {
        val voiceDynamic = QuestionVoiceManager.instance.findSessionResultVoice(sessionIdKey, fileName)
        XLog.debug(TAG, "voiceDynamic : $voiceDynamic")
        val path = voiceDynamic.path
        // With no voice file the voice counts as done immediately, so the flow continues when the
        // animation ends, if it has not already ended.
        if (path.isEmpty()) {
            XLog.debug(TAG, "hasAllFinished ${hasAllFinished.get()}")
            val isFinished = hasAllFinished.incrementAndGet()
            if (isFinished > 1) {
                showCardOrToSession()
                ReportUtils.reportWithSelfServer("second_course_finish_popup", "finish_audio_star_settlement_page")
            }
        } else {
            // The voice type decides whether 1 or 0 is passed to playMp3.
            if (voiceDynamic.type == 1) {
                MediaUtil.playMp3(voiceDynamic.path, 1)
            }else{
                MediaUtil.playMp3(voiceDynamic.path, 0)
            }
            dynamicVoiceUrl = voiceDynamic.resourceName
            // The listener is set on the player that playMp3 just prepared; when the voice
            // finishes it counts as the second signal only if the animation has already ended.
            MediaUtil.getMediaPlayer()?.setOnCompletionListener {
                XLog.debug(TAG, "hasAllFinished completion ${hasAllFinished.get()}")
                val isFinished = hasAllFinished.incrementAndGet()
                if (isFinished > 1) {
                    showCardOrToSession()
                    ReportUtils.reportWithSelfServer("second_course_finish_popup", "finish_audio_star_settlement_page")
                    val map = HashMap<String, Any>().apply {
                        this["course"] = Constants.magicStoneNumber
                        this["segment"] = Constants.readPoemPoetry
                        this["score"] = score.toString()//String	片段分数(1-3颗星)
                        this["resource_name"] = voiceDynamic.resourceName
                        val versionNum = ResourceManager.instance.getString("gushi_voice")
                        // Uses a fixed version number when no gushi_voice resource string is
                        // stored; otherwise it takes the number from the stored JSON parsed as
                        // VersionInfo.
                        val versionNumberParse = if (versionNum.isNullOrEmpty()) {
                            1655989472
                        } else {
                            Gson().fromJson(versionNum, VersionInfo::class.java).versionNumber
                        }
                        this["version_number"] = versionNumberParse.toString()
                    }
                    ReportConstants.report("play_segment_voice_success", ReportConstants.createJSONObject(map))

                }
            }
        }
    }

    /**
     * Releases the voice player, then decides whether poem cards are shown before moving on.
     */
    private fun showCardOrToSession() {
        XLog.debug(TAG, "showCardOrToSession is called ${poemCardInfo.size}")
        MediaUtil.releasePlayer()
        if (poemCardInfo.isNotEmpty()) {
            // Experience courses and sessions with an activity id skip the card dialog even when
            // cards exist.
            if ( isExpCourse || activityId != 0) {
                goToSession()
            } else {
                //显示卡片
                cardDialogDismissListener = object : DialogFragmentDismissListener {
                    override fun onDismiss(id: Int, dismissFragmentDialog: DialogInterface) {
                        goToSession()
                        ReportUtils.reportWithSelfServer("second_course_finish_popup", "exit_card_dialog")
                    }
                }
                // isStateSaved is passed so the dialog can decline to show; when show returns
                // false goToSession runs directly so the flow does not stall.
                val showCard = CardDialogFragment.show(
                    poemCardInfo,
                    1,
                    this@ResultActivity,
                    cardDialogDismissListener,
                    this.isStateSaved
                )
                ReportUtils.reportWithSelfServer("second_course_finish_popup", "finish_net_star_settlement_has_card")
                if (!showCard) {
                    goToSession()
                }
            }
        } else {
            //进入下一步
            goToSession()
        }
    }

    /**
     * Tells the course page to update, then returns home or moves on depending on the cached
     * course.
     */
    private fun goToSession() {
        EventBus.getDefault().post(CourseActivity.UpdateCourseEvent())
        val resource = CourseManagerV3.getCourseFromCache(Constants.courseTitleForReport)
        XLog.debug(TAG, "resource.courseModel:${resource?.courseModel}")
        // Moves to the session path when there is no cached course, the course list is empty, or
        // the first course's type differs from the current course type; otherwise the page
        // finishes and the home page is refreshed.
        if (resource == null ||
            resource.courseModel.courses.isEmpty() ||
            resource.courseModel.courses[0].courseType != CourseViewModel.getCourseType()
        ) {
            realToSessionOrFinished()
        } else {
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "exit_star_settlement_page")
            //返回首页
            EventBus.getDefault().post(RefreshHomeEvent())
            finish()
        }
    }

    /**
     * Everything here is delayed by AUTO_NEXT_INTERVAL; pages not opened from SessionActivity's
     * tag simply finish.
     */
    private fun realToSessionOrFinished() {
        //等待动画播放结束，跳转下一步
        XLog.debug(TAG, "showCongratulationsStar: AUTO_NEXT_INTERVAL")
        mHandler.postDelayed({
            XLog.debug(TAG, "showCongratulationsStar: ${intent.getStringExtra("tag")}")
            // Only a launch tagged with SessionActivity.pageTag goes on to another session.
            if (intent.getStringExtra("tag") == SessionActivity.pageTag) {
                val params = HashMap<String, Any>()
                params["params"] = sessionTypeId.toString()
                ReportUtils.reportWithSelfServer("second_course_finish_popup", "back_to_sessioin_page", params)
                // Session type 15 only closes this page without opening another session.
                if (sessionTypeId == 15) {
                    //只是关闭当前页面
                    finish()
                    return@postDelayed
                } else {
                    XLog.debug(TAG, "showCongratulationsStar: RouterPath.SESSION_ACTIVITY")
                    // Opens the following session position, for example session_position 2 opens
                    // 3, and a missing position (-1) opens 0; the other extras are forwarded
                    // unchanged.
                    ARouter.getInstance()
                        .build("/course/SessionActivity")
                        .withInt(
                            "session_position_key",
                            intent.getIntExtra("session_position", -1) + 1
                        )
                        .withInt("course_id", courseId)
                        .withInt("", weekType)
                        .withString("course_session_name", intent.getStringExtra("course_session_name"))
                        .withInt("activity_id", activityId)
                        .withInt("read_high_score", intent.getIntExtra("read_high_score", 0))
                        .withSerializable("jump_session", intent.getSerializableExtra("jump_session") ?: JumpSessionInfo())
                        .withInt("course_progress", intent.getIntExtra("course_progress", 100))
                        .withBoolean("course_is_exp", intent.getBooleanExtra("course_is_exp", false))
                        .withBoolean("course_is_last_exp", intent.getBooleanExtra("course_is_last_exp", false))
                        .withBoolean("course_is_exp", intent.getBooleanExtra("course_is_exp", false))
                        .withBoolean("isGreyUser", isGreyUser)
                        .navigation(this@ResultActivity)
                }
            }
            // Reached after navigation, so this page never stays behind the next session.
            finish()
        }, AUTO_NEXT_INTERVAL)
    }

    /**
     * Loads the segment result; both the success and the error path end in storeResultAndShow, so
     * the stars always play.
     */
    private fun getSegmentResult(sessionId: Int, sessionTypeId: Int, questionSize: Int) {
        //网络请求
        mStatusLayoutManager?.showLoading()
        mViewModel.result(sessionId, sessionTypeId, AuthManager.instance.userId)
            .ioToMain()
            .subscribe({
                XLog.debug(TAG, "$it")
                // Hides the loading view only if it is showing, so content is not toggled twice.
                if (mStatusLayoutManager?.isLoadingShowing()!!) {
                    mStatusLayoutManager!!.hideLoading()
                    mStatusLayoutManager!!.showContent()
                }
                runOnUiThread {
                    // questionSize is passed as starValue, and the server score decides which star
                    // animation plays.
                    storeResultAndShow(it.score, sessionTypeId, questionSize, it.poemCards)
                    ReportUtils.reportWithSelfServer("second_course_finish_popup", "finish_net_star_settlement")
                }
            }, {
                XLog.debug(TAG, "get segment result ${it.message}")
                if (mStatusLayoutManager?.isLoadingShowing()!!) {
                    mStatusLayoutManager!!.hideLoading()
                    mStatusLayoutManager!!.showContent()
                }
                runOnUiThread {
                    // On failure the page still shows three stars and no cards, then reports a
                    // block monitor event.
                    storeResultAndShow(3, sessionTypeId, questionSize, ArrayList())
                    ReportUtils.reportWithSelfServer("second_course_finish_popup", "finish_net_star_settlement")
                }
                ReportConstants.reportBlockMonitor(Constants.magicStoneNumber.toString(), sessionName, error = "")
            }) {
                reportFinishedSegment()
            }
            .addTo(compositeDisposable)
    }

    /**
     * Starts the star animation and the voice, and counts both toward hasAllFinished.
     */
    private fun showCongratulationsStar() {
        // Resetting the counter here makes a replay from onResume need both signals again.
        hasAllFinished.set(0)
        val effectView = findViewById<LottieAnimationView>(R.id.congratulationsStarView)
        // Clearing old listeners stops a replay from running the end listener twice.
        effectView.removeAllAnimatorListeners()
        effectView.cancelAnimation()
        effectView.clearAnimation()
        val effectFolder: String?
        val audioFile: String
        val audioName: String

        // Score 1 and 2 pick their own assets; any other value, including 0 or 3, uses three
        // stars, so score 2 loads "star/result_two/data.json" with images from
        // "star/result_two/images/".
        when (score) {
            1 -> {
                audioName = "ResultOneStar"
                audioFile = "tone_one_star_effect.mp3"
                effectFolder = "star/result_one/"
            }
            2 -> {
                audioName = "ResultTwoStar"
                audioFile = "tone_two_star_effect.mp3"
                effectFolder = "star/result_two/"
            }
            else -> {
                audioName = "ResultThreeStar"
                audioFile = "tone_three_star_effect.mp3"
                effectFolder = "star/result_three/"
            }
        }
        if (effectView.visibility != View.VISIBLE) effectView.visibility = View.VISIBLE
        effectView.imageAssetsFolder = "${effectFolder}images/"
        effectView.setAnimation("${effectFolder}data.json")
        effectView.playAnimOnViewWithoutSystemScaleValue(effectView)
        effectView.playAnimation()
        // The animation end is one of the two finish signals; when it arrives second it continues
        // the flow and reports the voice using dynamicVoiceUrl.
        effectView.addAnimatorListener(object: Animator.AnimatorListener{
            override fun onAnimationEnd(animation: Animator) {
                XLog.debug(TAG, "onAnimationEnd ${hasAllFinished.get()}")
                val isFinished = hasAllFinished.incrementAndGet()
                if (isFinished > 1) {
                    showCardOrToSession()
                    val map = HashMap<String, Any>().apply {
                        this["course"] = Constants.magicStoneNumber
                        this["segment"] = Constants.readPoemPoetry
                        this["score"] = score.toString()//String	片段分数(1-3颗星)
                        this["resource_name"] = dynamicVoiceUrl
                        val versionNum = ResourceManager.instance.getString("gushi_voice")
                        val versionNumberParse = if (versionNum.isNullOrEmpty()) {
                            1655989472
                        } else {
                            Gson().fromJson(versionNum, VersionInfo::class.java).versionNumber
                        }
                        this["version_number"] = versionNumberParse.toString()
                    }
                    ReportConstants.report("play_segment_voice_success", ReportConstants.createJSONObject(map))
                }
            }
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
        //先播放语音
        playAudio(audioName)
        // A new SoundPool plays the star sound effect on each call, alongside the voice started by
        // playAudio.
        var soundId = 0
        val sound = SoundPool.Builder().build()
        val fd = CourseApplication.instance.assets.openFd(audioFile)
        // load returns the id right away, and the load-complete callback plays that id once the
        // sample is ready.
        soundId = sound?.load(fd, 1) ?: 0
        // 音效加载完成后播放
        sound?.setOnLoadCompleteListener { soundPool, _, _ ->
            soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
        }
        // Reports which effect file started.
        val params = HashMap<String, Any>()
        params["params"] = audioFile
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_audio_star_settlement_page", params)
    }

    /**
     * Drops pending delayed navigation so it cannot run on a destroyed activity.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Releasing the player on pause stops the voice while the page is hidden.
     */
    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }
}
