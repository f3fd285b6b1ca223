/*
 * Runs a review screen that steps through the passed-in cards one at a time. For each card whose
 * cached course has a type 22 course info, it shows a guide, and once the guide is tapped and
 * microphone access is granted, it shows a recitation question view. Speech evaluation is started
 * through the view model, and its callbacks come back through EvaluationListener to whichever
 * question view is current. A finished recitation goes through questionReport; on success a star
 * animation plays, and its end moves to the next card through loopShowQuestion.
 * currentCardPosition is the cursor every step reads, and once it passes the last card a finish
 * panel lists the cards and a completion event is posted.
 */
package com.baijiahulian.maodou.review_consolidate

import android.Manifest
import android.animation.Animator
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.common.CommonStyleDialogFragment
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.manager.initReviewQuestionConfig
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.course.v3.CourseInfo
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.learntools.viewmodel.LearningViewModel
import com.baijiahulian.maodou.review_consolidate.adapter.FinishResultPoemAdapter
import com.baijiahulian.maodou.review_consolidate.view.QReviewReciteQuestionView
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_review_consolidate_recite.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.ref.WeakReference

/**
 * Serves as both the QuestionListener and the recite listener of every question view it creates,
 * so the view calls back here to evaluate, report and animate; many of these listener members only
 * log or return fixed values.
 */
class ReviewReciteActivity : BaseMvvmActivity<LearningViewModel>(), QuestionListener,
    QReviewReciteQuestionView.IReciteListener {

    /**
     * Bound to finishRecyclerView only when the finish panel appears, and fed the whole cardList
     * at that point.
     */
    private val finishResultPoemAdapter = FinishResultPoemAdapter()

    /**
     * 关卡列表数据
     */
    private var cardList: ArrayList<CardBean> = ArrayList()

    /**
     * 课程列表数据
     */
    private var courseDataList: ArrayList<CourseBaseInfo> = ArrayList()


    /**
     * 当前卡片位置
     */
    private var currentCardPosition = -1

    /**
     * 当前 session
     */
    private var currentSession = Session()
    /**
     * 当前 question
     */
    private var currentQuestion = Question()

    /**
     * 当前session的索引
     */
    @Volatile
    private var currentSessionPosition = 0

    /**
     * 当前question的索引
     */
    @Volatile
    private var currentQuestionPosition = -1

    /**
     * 当前题目view
     */
    private var currentQuestionView: BaseQuestionView? = null

    /**
     * Used only to post delayed runnables that end the star animation step. It is created while
     * the activity is constructed, so the no-argument Handler binds to that thread's looper;
     * onDestroy removes every queued callback.
     */
    private var mainHandler: Handler? = ReciteHandler(WeakReference(this))

    /**
     * Created lazily by startToEvaluate and then reused for every later evaluation on this screen.
     */
    private var evaluationListener: EvaluationListener? = null

    /**
     * True between onResume and onPause; questionReport uses it to choose between sending at once
     * and queuing in pendingReport.
     */
    private var isResumed = false

    /**
     * A report made while paused, sent once the screen resumes.
     */
    private var pendingReport: (() -> Unit)? = null

    override fun getLayout(): Int {
        return R.layout.activity_review_consolidate_recite
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initReviewQuestionConfig()
        // Must run before loopShowQuestion, whose first step moves currentCardPosition from -1 to
        // 0 and reads both lists at that index.
        parseIntent()
        loopShowQuestion()
        initListener()
    }

    private fun initListener() {
        // The back arrow finishes the screen at any point; onPause then releases the player and
        // onDestroy stops evaluation.
        backImageView.setOnClickListenerWithEffect { finish() }
    }

    /**
     * 接受跳转数据
     */
    private fun parseIntent() {
        // A missing extra gives an empty list instead of null; with an empty cardList the first
        // loopShowQuestion goes straight to the finish panel.
        cardList = intent.getParcelableArrayListExtra<CardBean>("course_map") ?: ArrayList()
        courseDataList = intent.getParcelableArrayListExtra<CourseBaseInfo>("course_data") ?: ArrayList()

        // Bad input is only logged; nothing here stops the flow.
        if (cardList.isEmpty() || courseDataList.isEmpty() ||
            cardList.size != courseDataList.size
        ) {
            XLog.error(TAG, "数据为空，参数传递出错")
        }
    }

    /**
     * 循环展示课程
     */
    private fun loopShowQuestion() {
        // Each call moves exactly one card forward and nothing moves it back, so a card is never
        // revisited; the starting value of -1 makes the first call look at card 0.
        currentCardPosition++
        XLog.debug(
            TAG,
            "currentCardPosition:$currentCardPosition " +
                    "total:${cardList.size} ${courseDataList.size}"
        )

        // Example: with three cards, the fourth call raises the position to 3, which reaches this
        // branch and shows the finish panel.
        if (currentCardPosition >= cardList.size) {
            XLog.error(TAG, "已经走完")
            showFinishView()
        } else {
            // Looked up by the courseKey of the courseDataList entry at the same index as the
            // card; a null model or one without courses skips the card in the else branch below.
            val resourceCourseModel =
                CourseManagerV3.getCourseFromCache(courseDataList[currentCardPosition].courseKey)

            //如果知识点中包含指定数字的 指导界面
            if (resourceCourseModel != null && resourceCourseModel.courseModel.courses
                    .isNotEmpty()
            ) {
                var hasTipsInfo = false
                var tipsInfo: CourseInfo? = null
                // The labelled run block lets return@breaking leave the forEach at the first
                // course of type 22, so only that first match becomes tipsInfo.
                run breaking@{
                    resourceCourseModel.courseModel.courses
                        .forEach {
                            if (it.type == "22") {
                                hasTipsInfo = true
                                tipsInfo = it
                                return@breaking
                            }
                        }
                }
                //如果有指导界面，进入指导界面，等待点击
                if (hasTipsInfo) {
                    // Control stops here until the guide is tapped; the loop resumes only after
                    // the question's report is handled.
                    showGuideAndWaitClicks(tipsInfo)
                } else {
                    // This check always passes inside the else branch. A card without a type 22
                    // info is logged and skipped by moving on to the next card.
                    if (currentCardPosition < cardList.size) {
                        XLog.debug(
                            TAG,
                            "不存在背诵 " + cardList[currentCardPosition].poem + " " +
                                    cardList[currentCardPosition].cardId
                        )
                    }
                    // Each skipped card adds one stack frame, so a long run of cards without a
                    // type 22 course deepens this recursion until a guide or the finish panel is
                    // reached.
                    loopShowQuestion()
                }
            } else {
                XLog.error(TAG, "resourceCourseModel is null")
                // Same skip as above, for a card whose course is not in the cache.
                loopShowQuestion()
            }
        }
    }

    /**
     * 展现指导界面，等待用户点击
     */
    private fun showGuideAndWaitClicks(info: CourseInfo?) {
        // The guide views are shared by every card, so each call sets the image, audio, animation
        // and click handler again.
        guideConstraintLayout?.visibility = View.VISIBLE
        // tipsInfo is non-null here because loopShowQuestion passes it only after finding a match;
        // the course info must hold at least one session. This session later also supplies the
        // finish panel's background.
        currentSession = info!!.sessions[0]
        Glide.with(this@ReviewReciteActivity)
            .load(currentSession.content.imageUrl)
            .into(guideBgImageView)

        MediaUtil.playMp3(currentSession.content.audioUrl, 2)
        // Installs an empty completion listener on the player that MediaUtil exposes, if there is
        // one, so nothing runs when the guide audio ends.
        MediaUtil.getmMediaPlayer()?.setOnCompletionListener { }

        guideImageView?.setImageResource(
            R.drawable.review_consolidate_static_hua_tong
        )

        guideFingerLottie?.visibility = View.VISIBLE
        // A repeat count of -1 loops the pointing finger animation indefinitely.
        guideFingerLottie?.repeatCount = -1
        // The image folder and the JSON file both come from assets under tips/click and must
        // belong to the same animation.
        guideFingerLottie?.imageAssetsFolder = "tips/click/images"
        guideFingerLottie?.setAnimation("tips/click/data.json")
        guideFingerLottie?.let { it.playAnimOnViewWithoutSystemScaleValue(guideFingerLottie) }

        //点击事件
        guideImageView?.setOnClickListener(null)
        // Clearing first leaves only this card's handler attached. A tap starts the question at
        // once when recording is already allowed; otherwise it asks for the permission.
        guideImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (judgePermissionsGranted()) {
                    checkQuestionAndSession()
                } else {
                    // requestEach emits a result for RECORD_AUDIO. A denial opens the permission
                    // dialog, whose button closes the screen; a grant continues exactly as a
                    // direct tap would.
                    val disposable = RxPermissions(this@ReviewReciteActivity)
                        .requestEach(Manifest.permission.RECORD_AUDIO)
                        .subscribe({ permission ->
                            if (!permission.granted) {
                                showPermissionDialog("audio_permission")
                            } else {
                                checkQuestionAndSession()
                            }
                        }, { it.printStackTrace() }, { })
                    // Kept in compositeDisposable with the activity's other subscriptions.
                    disposable.addTo(compositeDisposable)
                }
            }
        })
    }

    /**
     * 隐藏指导界面，创建并添加背诵题目
     */
    private fun checkQuestionAndSession() {
        // Hides the guide and swaps the previous card's question view for a new one.
        // resetCurrentQuestion must run before createQuestionView, which reads currentQuestion.
        guideConstraintLayout?.visibility = View.GONE
        resetCurrentQuestion()
        removeQuestionView()
        createQuestionView(false, 0)
        addQuestionView(0L)
    }

    /**
     * 判断权限是否开启
     */
    private fun judgePermissionsGranted(): Boolean {
        // Checks only RECORD_AUDIO, the single permission this class requests.
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * 跳转权限申请框
     */
    private fun showPermissionDialog(style: String) {
        // The dialog is built by route with the given style string; the cast expects that route to
        // produce a CommonStyleDialogFragment.
        val dialog =
            ARouter.getInstance().build("/commonui/CommonStyleDialogFragment").withString("style", style)
                .navigation(this) as CommonStyleDialogFragment

        // The middle button both dismisses the dialog and finishes the activity, so refusing the
        // microphone ends the review.
        dialog.btnOnClickListener = object : BtnOnClickListener {
            override fun onMiddleClick(view: View?) {
                super.onMiddleClick(view)
                dialog.dismiss()
                finish()
            }
        }
        dialog.show(supportFragmentManager, "CommonStyleDialogFragment")
    }

    /**
     * 重置当前题目
     */
    private fun resetCurrentQuestion() {
        // Replaces currentQuestion with a new Question whose type is -5; createQuestionView passes
        // that type on to the factory.
        currentQuestion = Question().apply {
            type = -5
        }
    }

    /**
     * 展现完成唤醒界面
     */
    private fun showFinishView() {
        // Hides the question area and shows the finish panel, its background, the confirm button
        // and the card list together.
        questionContainer?.visibility = View.GONE
        finishConstraintLayout?.visibility = View.VISIBLE
        finishResultBgImageView?.visibility = View.VISIBLE
        // Uses currentSession, the session of the last guide shown; if no card had a guide, it is
        // still the default Session() created with the activity.
        Glide.with(this)
            .load(currentSession.content.imageUrl)
            .into(finishResultBgImageView)
        sureBtn?.visibility = View.VISIBLE
        finishRecyclerView?.visibility = View.VISIBLE
        finishBgView?.visibility = View.VISIBLE

        sureBtn?.setOnClickListenerWithEffect {
            finish()
        }

        finishRecyclerView?.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // Gives each item 18dp on both sides, so two neighbouring cards sit 36dp apart; the dp
        // values are converted with AutoSizeUtils against this activity.
        finishRecyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.left = AutoSizeUtils.dp2px(this@ReviewReciteActivity, 18f)
                outRect.right = AutoSizeUtils.dp2px(this@ReviewReciteActivity, 18f)
            }
        })

        finishRecyclerView?.adapter = finishResultPoemAdapter
        // cardList carries the star values that reportInternal wrote after successful reports;
        // cards that were skipped or whose report failed keep their original star.
        finishResultPoemAdapter.setData(cardList)

        sendEvent()

    }

    /**
     * Signals completion in two ways: it posts a CommonBusEvent built with the value 3 on the
     * default EventBus, and it sends a report named review_finish_mission through ReportConstants.
     */
    private fun sendEvent() {
        XLog.debug(TAG, "sendEvent is called")
        EventBus.getDefault()
            .post(
                CommonBusEvent(
                    3
                )
            )

        ReportConstants.report(
            "review_finish_mission"
        )
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
        // The queued report is taken and cleared before it runs, so it is sent only once.
        val report = pendingReport
        pendingReport = null
        report?.invoke()
    }

    override fun onPause() {
        super.onPause()
        // From here until the next resume, new reports go into pendingReport. Releasing the player
        // also stops any guide or star audio.
        isResumed = false
        MediaUtil.releasePlayer()
    }

    /**
     * Called by the question view when recitation starts; content and params go straight to the
     * view model along with the one shared EvaluationListener.
     */
    override fun startToEvaluate(content: String, params: EvalConfig) {
        XLog.debug(TAG, "startToEvaluate")
        if (evaluationListener == null) {
            evaluationListener = EvaluationListener(WeakReference(this@ReviewReciteActivity))
        }
        // The !! holds because the field was set just above and nothing in this class ever clears
        // it.
        mViewModel.startRecite(content, params, evaluationListener!!)
    }

    /**
     * Also called from onDestroy, so evaluation stops when the screen is destroyed.
     */
    override fun stopEvaluate() {
        XLog.debug(TAG, "stopEvaluate")
        mViewModel.stopRecite()
    }

    /**
     * Removing every handler callback keeps a pending star runnable from calling loopShowQuestion
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopEvaluate()
        mainHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Pause and resume are forwarded unchanged to the view model.
     */
    override fun pauseEvaluate() {
        XLog.debug(TAG, "pauseEvaluate")
        mViewModel.pauseRecite()
    }

    override fun resumeEvaluate() {
        XLog.debug(TAG, "resumeEvaluate")
        mViewModel.resumeRecite()
    }

    override fun createVideoStart() {
        XLog.debug(TAG, "createVideoStart")
    }

    override fun createVideoProgress(progress: Int) {
        XLog.debug(TAG, "createVideoProgress")
    }

    override fun createVideoFinished() {
        XLog.debug(TAG, "createVideoFinished")

    }

    /**
     * Builds the question view through QuestionFactory and wires this activity in as both
     * listeners; the view must be a QReviewReciteQuestionView, since it is cast to that type.
     * Example: the only call here passes 0, which is not -1, so type becomes currentQuestion.id.
     */
    fun createQuestionView(changedSession: Boolean, forceToCreateType: Int) {
        var type =
            if (forceToCreateType != -1) {
                currentQuestion.id
            } else {
                forceToCreateType
            }

        currentQuestionView = QuestionFactory.getInstance().getBaseQuestionView(
            this@ReviewReciteActivity,
            type,
            currentQuestion.type
        )
        // Hands the view this activity's intent, so it sees the same extras that parseIntent read.
        currentQuestionView?.intent = intent
        currentQuestionView?.setQuestionListener(this)
        (currentQuestionView as QReviewReciteQuestionView).setReciteListener(this)
        // Gives the view the poem of the current card.
        if (currentCardPosition < cardList.size) {
            (currentQuestionView as QReviewReciteQuestionView).setCurrentPoem(
                cardList[currentCardPosition].poem
            )
        }
        // The view gets the session taken from the guide and the question just reset.
        currentQuestionView?.setSessionAndQuestionV3(currentSession, currentQuestion)


    }

    fun addQuestionView(delay: Long) {
        questionContainer.addView(currentQuestionView)
        // This class never reassigns the two positions, so the view always receives -1 and 0, plus
        // the given delay.
        currentQuestionView?.onAdd(currentQuestionPosition, currentSessionPosition, delay)
    }

    fun removeQuestionView() {
        XLog.debug(
            TAG,
            "removeQuestionView -> s:" + currentSessionPosition + "  q: " + currentQuestionPosition
        )
        // Detaches the listener first, then releases and removes the view, and calls onRemoved
        // last; on the first card currentQuestionView is still null, so the null-safe calls do
        // nothing.
        currentQuestionView?.removeQuestionListener()
        currentQuestionView?.releaseQuestion()
        questionContainer.removeView(currentQuestionView)
        currentQuestionView?.onRemoved()
    }

    override fun onQuestionStart() {
        XLog.debug(TAG, "onQuestionStart")
    }

    override fun onQuestionStart(question: Question, session: Session) {
        XLog.debug(TAG, "onQuestionStart")
    }

    /**
     * Moving to the next card does not happen here; it follows from questionReport instead.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.debug(TAG, "onQuestionFinished")

    }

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
        learnDuration: Long
    ) {
        XLog.debug(TAG, "questionReport isResumed:$isResumed")
        // Reports made while paused are queued and sent once the screen resumes.
        if (isResumed) {
            reportInternal(
                sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName,
                requestId, score, learnDuration
            )
        } else {
            // Only one report is kept: a second report made while paused replaces the first.
            pendingReport = {
                reportInternal(
                    sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName,
                    requestId, score, learnDuration
                )
            }
        }
    }

    private fun reportInternal(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ) {
        // A zero duration is sent as -1, and any other value passes through unchanged; for
        // example, 0 becomes -1 and 4200 stays 4200.
        val DURING: Long = if (learnDuration == 0L) -1 else learnDuration
        XLog.debug(TAG, "DURING = $DURING")
        mViewModel.report(
            sessionId, uid, questionId, qTypeId, stoneVal, xmlTojsonResult, audioFileName,
            requestId, score, DURING
        )
            .ioToMain()
            .subscribe(
                {
                    XLog.debug(TAG, "背诵题目上报  success")
                    // Example: stoneVal 3 gives 0 and the three-star animation, 2 gives 1 and two
                    // stars, and any other value falls to one star. Only this first argument
                    // affects what is shown.
                    showMagicStoneLottie(3 - stoneVal, "", "", "", score, 0, false, false)
                    // Stores the star count on the card so the finish list can show it.
                    cardList[currentCardPosition].star = stoneVal
                },
                {
                    it.printStackTrace()
                    // A failed report skips the animation and moves straight to the next card,
                    // leaving this card's star unchanged.
                    loopShowQuestion()
                }
            )
            .addTo(compositeDisposable)
    }

    override fun uploadFile(file: File?) {
        XLog.debug(TAG, "uploadFile")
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

        // Listeners from earlier cards are removed first; otherwise an older end listener would
        // also fire and advance the loop a second time.
        magicStoneView?.removeAllAnimatorListeners()
        magicStoneBg?.visibility = View.VISIBLE
        magicStoneLimit?.visibility = View.GONE
        magicStoneAdd?.visibility = View.GONE
        magicStoneView?.visibility = View.VISIBLE

        // The defaults match the else branch; selectErrorNumber values 0 and 1 override them.
        var staticImage = R.drawable.review_consolidate_star_static_1
        var lottieFolder = "review_consolidate/one_star"
        var mp3 = "review_recite_star_1.mp3"
        when (selectErrorNumber) {
            0 -> {
                staticImage = R.drawable.review_consolidate_star_static_3
                lottieFolder = "review_consolidate/three_star"
                mp3 = "review_recite_star_3.mp3"
            }
            1 -> {
                staticImage = R.drawable.review_consolidate_star_static_2
                lottieFolder = "review_consolidate/two_star"
                mp3 = "review_recite_star_2.mp3"
            }
            else -> {
                staticImage = R.drawable.review_consolidate_star_static_1
                lottieFolder = "review_consolidate/one_star"
                mp3 = "review_recite_star_1.mp3"
            }
        }

        // The star sound plays on both paths, before the platform check.
        MediaUtil.playMp3(mp3, 1)
        // Below API 26 a static image is shown, and the loop advances after a fixed 3500 ms delay
        // instead of waiting for an animation to end.
        if (Build.VERSION.SDK_INT < 26) {
            XLog.debug(TAG, "android 8 以下版本,播放静态图")
            magicStoneView.setImageResource(staticImage)
            mainHandler?.postDelayed(object : Runnable {
                override fun run() {
                    magicStoneView.removeAllAnimatorListeners()
                    doGoneWhenMagicLottieFinished()
                }
            }, 3500)

        } else {
            XLog.debug(TAG, "android 8 以上版本,播放Lottie")
            // The animation plays once; its end listener then waits 100 ms before hiding the
            // overlay and advancing.
            magicStoneView?.repeatCount = 0
            magicStoneView?.imageAssetsFolder = "${lottieFolder}/images"
            magicStoneView?.setAnimation("${lottieFolder}/data.json")
            magicStoneView?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    XLog.debug(TAG, "magicStoneView onAnimationEnd() called")
                    mainHandler?.postDelayed(object : Runnable {
                        override fun run() {
                            doGoneWhenMagicLottieFinished()
                        }
                    }, 100)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })

            // If starting the animation throws, the catch hides the overlay and advances right
            // away instead of waiting for an end callback.
            try {
                magicStoneView?.let { it.playAnimOnViewWithoutSystemScaleValue(magicStoneView) }
            } catch (e: Exception) {
                XLog.debug(TAG, "magicStoneView e:" + e.message)
                e.printStackTrace()
                doGoneWhenMagicLottieFinished()
            }

        }

    }


    /**
     * The point where a shown star result hands control back to loopShowQuestion; it also hides
     * all four overlay views.
     */
    private fun doGoneWhenMagicLottieFinished() {
        XLog.debug(TAG, "doGoneWhenMagicLottieFinished is called")
        magicStoneBg.visibility = View.GONE
        magicStoneView.visibility = View.GONE
        magicStoneAdd.visibility = View.GONE
        magicStoneLimit.visibility = View.GONE

        loopShowQuestion()
    }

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
        XLog.debug(TAG, "uploadOpus score:$score")
        // Uses the ids of the current card, so currentCardPosition must still point at the recited
        // card when this is called. The counts and score are sent as strings.
        // The answer may come once the next card shows: the recited card's view is the one released.
        val recitedView = currentQuestionView
        // A null externData is sent as an empty string.
        val disposable =
            mViewModel.reciteReport(
                cardList[currentCardPosition].sessionId,
                cardList[currentCardPosition].questionId, opusFile, externData ?: "",
                errorCount.toString(), hintCount.toString(), score.toString(), "0", evaluateRequestId
            )
                .ioToMain()
                .subscribe(
                    {
                        XLog.debug(TAG, "uploadOpus finished")
                        recitedView?.releaseQuestion()
                    },
                    {
                        XLog.debug(TAG, "uploadOpus error : $it")
                        recitedView?.releaseQuestion()
                    }
                )
        disposable.addTo(compositeDisposable)
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        XLog.debug(TAG, "loopOpus")
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        XLog.debug(TAG, "hasRecordOpus")
    }

    override fun setRootViewBg(drawable: Drawable) {
        XLog.debug(TAG, "setRootViewBg")
    }

    override fun setRootViewBg(resId: Int) {
        XLog.debug(TAG, "setRootViewBg")
    }

    override fun setRootViewBgWithColor(color: Int) {
        XLog.debug(TAG, "setRootViewBgWithColor")
    }

    override fun back() {
        XLog.debug(TAG, "back")
    }

    /**
     * This overload only logs; the reporting path uses the eight-argument version above.
     */
    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        XLog.debug(TAG, "showMagicStoneLottie")
    }

    override fun initViewGone(isGone: Boolean) {
        XLog.debug(TAG, "initViewGone")
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
    }

    /**
     * The remaining QuestionListener members return fixed values: 0 here and for the ids, new
     * empty objects for the next-question lookups, false for permission requests, null for magic
     * positions and -1 for getCocosLoadState.
     */
    override fun getRecoveryMode(): Int {
        XLog.debug(TAG, "getRecoveryMode")
        return 0
    }

    override fun getNextQuestion(id: Int): com.baijiahulian.maodou.course.data.Question2 {
        XLog.debug(TAG, "getNextQuestion")
        return com.baijiahulian.maodou.course.data.Question2()
    }

    override fun requestPermissionForQuestion(
        qType: Int,
        questionId: Int,
        permission: String
    ): Boolean {
        return false
    }

    override fun getNextQuestionV3(id: Int): Question {
        XLog.debug(TAG, "getNextQuestionV3")
        return Question()
    }

    override fun setLastTempBackground(
        question: com.baijiahulian.maodou.course.data.Question2,
        needAnim: Boolean
    ) {
        XLog.debug(TAG, "setLastTempBackground")
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        XLog.debug(TAG, "selectRightPlayLottie")
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        XLog.debug(TAG, "getMagicNumPosition")
        return null
    }

    override fun getCourseId(): Int {
        XLog.debug(TAG, "getCourseId")
        return 0
    }

    override fun getFileOpusId(): Int {
        XLog.debug(TAG, "getFileOpusId")
        return 0
    }

    override fun getCocosLoadState(type: Int): Int {
        return -1
    }

    companion object {
        private const val TAG = "ReviewReciteActivity"

        /**
         * Recomputed on every read from the application's cache directory, giving
         * cacheDir/recite/audio.
         */
        val audioPath: String
            get() = (MainApplication.instance.cacheDir.absolutePath
                    + File.separatorChar
                    + "recite/audio")

        /**
         * The same folder with output.wav appended, for example cacheDir/recite/audio/output.wav.
         */
        val reciteOutputMp4Path: String
            get() = (MainApplication.instance.cacheDir.absolutePath
                    + File.separatorChar
                    + "recite/audio"
                    + File.separator
                    + "output.wav")

        /**
         * Adds no message handling of its own; the activity uses it only for postDelayed
         * runnables.
         */
        class ReciteHandler constructor(val weakReference: WeakReference<ReviewReciteActivity>) :
            Handler()

        /**
         * Forwards speech engine callbacks to whichever question view is current when each
         * callback arrives, cast to QReviewReciteQuestionView. Because the activity is held
         * weakly, callbacks that arrive after it is collected are dropped.
         */
        class EvaluationListener(private val weakReference: WeakReference<ReviewReciteActivity>?) :
            SpeechCallback {
            // Resolved on every access, so a cleared reference yields null and the callback does
            // nothing.
            private val activity: ReviewReciteActivity?
                get() = weakReference?.get()

            override fun onVolumeChanged(volume: Int, data: ByteArray) {
                // Copied into a local so the null check and the call use the same reference.
                val acttemp = activity
                if (acttemp != null && acttemp.currentQuestionView != null) {
                    (acttemp.currentQuestionView as QReviewReciteQuestionView).onVolumeChanged(volume, data)
                }
            }

            // Results are delivered the same way; if the card has changed since evaluation began,
            // the new card's view receives them.
            override fun onResult(evaluatorResult: EvaluatorResult, fromUser: Boolean) {
                val acttemp = activity
                if (acttemp != null && acttemp.currentQuestionView != null) {
                    (acttemp.currentQuestionView as QReviewReciteQuestionView).onResult(evaluatorResult, fromUser)
                }
            }

            override fun onBeginOfSpeech(stype: String) {
                val acttemp = activity
                if (acttemp != null && acttemp.currentQuestionView != null) {
                    (acttemp.currentQuestionView as QReviewReciteQuestionView).onBeginOfSpeech(stype)
                }
            }

            override fun onEndOfSpeech() {
                val acttemp = activity
                if (acttemp != null && acttemp.currentQuestionView != null) {
                    (acttemp.currentQuestionView as QReviewReciteQuestionView).onEndOfSpeech()
                }
            }

            // Errors are forwarded like the other callbacks and dropped when there is no activity
            // or view.
            override fun onError(e: SpeechException) {
                val acttemp = activity
                if (acttemp != null && acttemp.currentQuestionView != null) {
                    (acttemp.currentQuestionView as QReviewReciteQuestionView).onError(e)
                }
            }

        }
    }
}
