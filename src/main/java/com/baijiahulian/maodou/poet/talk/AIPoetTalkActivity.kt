/*
 * Runs a single chat-with-a-poet exercise. It reads the poet name, course name and course-resource
 * key from the launching intent, finds the talk session in the cached course, and then builds one
 * QPoetTalkRootView through QuestionFactory inside the layout's root container. The order in
 * onCreate matters: initData must succeed before startGame, which dereferences talkSession with
 * !!. The activity is the view's QuestionListener: it forwards answer reports to CourseDataRepo on
 * the io scheduler, applies drawable backgrounds to the container, and closes itself when the view
 * delivers its result.
 */
package com.baijiahulian.maodou.poet.talk

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.VolcReportConstants as EventReporter
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.ixtavan.ei.common.utils.DeviceUtils
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.log.Logger2
import com.ixtavan.maodou.extern_course.ui.BaseActivity
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.manager.EmptyRegulation
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.view.EmptyQuestionView
import com.baijiahulian.maodou.course.v3.CourseManagerV3
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.dialog.StayAfterClassDialogFragment
import com.baijiahulian.maodou.poet.AIPoetConstants
import com.baijiahulian.maodou.poet.PoetLog
import io.reactivex.schedulers.Schedulers
import java.io.File

class AIPoetTalkActivity : BaseActivity() ,QuestionListener{
    /**
     * poetName and courseName fall back to "unknown" when the extras are absent; both feed the
     * entry event and the view.
     */
    private var poetName = ""
    private var courseName = ""

    private var commonBack: View? = null
    private var questionContainer: FrameLayout? = null
    /**
     * This is assigned only at the end of startGame, so it stays null when onCreate bails out
     * early, and every safe call on it then does nothing.
     */
    private var currentQuestionView: QPoetTalkRootView? = null

    /**
     * courseId stays 0 unless the cached course is found; getCourseId hands it to the view.
     */
    private var courseId: Int = 0
    private var talkSession: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here skips setContentView and startGame entirely, so a failed lookup never
        // reaches the talkSession!! dereference.
        if(!initData()){
            Logger2.log(TAG, "onCreate -> data init failed")
            finish()
            return
        }

        // The entry report is fire-and-forget: the empty callbacks discard both the result and any
        // error.
        CourseDataRepo.instance.reportComeInCourse(courseId)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { }, { })

        // initQuestionConfig must precede startGame, which requests type -532 from the factory.
        // initView must also precede it, because the new view is added to questionContainer.
        initQuestionConfig()
        initView()
        startGame()

        EventReporter.report("enter_ai_poet_course",
                mapOf("poet" to poetName,
                        "course" to courseName))
    }

    private fun initQuestionConfig() {
        // Of the two registrations, only -532 (QPoetTalkRootView with EmptyRegulation) is
        // requested in this class; 532 pairs EmptyQuestionView with the RPoetTalk regulation.
        QuestionFactory.getInstance().register(-532, QPoetTalkRootView::class.java, EmptyRegulation::class.java)
        QuestionFactory.getInstance().register(532, EmptyQuestionView::class.java, BaseRegulation.RPoetTalk::class.java)
    }

    /**
     * Back never closes the screen directly; the confirm dialog decides.
     */
    override fun onBackPressed() {
        showExitDialog()
    }


    private fun showExitDialog() {
        // The dialog is resolved by ARouter path and cast to StayAfterClassDialogFragment; the two
        // string extras supply the left and right button labels.
        val stayAfterClassDialogFragment = ARouter.getInstance().build("/dialog/StayAfterClassDialogFragment")
            .withString("leftButtonText", "狠心离开")
            .withString("rightButtonText", "继续聊天")
            .navigation(this) as StayAfterClassDialogFragment

        val listener = object : BtnOnClickListener {

            // Leaving calls exitSession on the view before finish, so the view ends its session
            // while the activity is still alive.
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                stayAfterClassDialogFragment.dismiss()
                currentQuestionView?.exitSession()
                finish()

            }

            // Staying dismisses the dialog and re-applies the hidden navigation bar; closing only
            // re-applies it.
            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                stayAfterClassDialogFragment.dismiss()
                hideNavigationBar()
            }

            override fun onCloseClick() {
                hideNavigationBar()
            }
        }
        stayAfterClassDialogFragment.btnOnClickListener = listener
        stayAfterClassDialogFragment.show(supportFragmentManager, "StayAfterClassDialogFragment")
    }

    private fun initView() {
        // Pads get their own layout, and both layouts are looked up for common_back and
        // common_root. A missing id leaves the field null and the safe calls skip it.
        setContentView(if (DeviceUtils.isPad(this)) R.layout.activity_ai_poet_talk_pad else R.layout.activity_ai_poet_talk)
        commonBack = findViewById(R.id.common_back)
        // The on-screen back button goes through onBackPressed, so it shows the same exit dialog.
        commonBack?.setOnClickListenerWithoutEffect {
            onBackPressed()
        }
        questionContainer = findViewById(R.id.common_root)
        hideNavigationBar()
    }

    private fun hideNavigationBar(){
        // The flags are OR'ed onto the current visibility so that other system UI flags survive.
        // IMMERSIVE_STICKY lets a swipe reveal the bars temporarily.
        window?.let { itOfW ->
            itOfW.decorView.systemUiVisibility = (
                    itOfW.decorView.systemUiVisibility
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    )
        }
    }

    /**
     * Returns true only when a talk session was found. A missing resource extra returns false at
     * once, while a cache miss or no match leaves talkSession null. courseId may still be set even
     * when no session matches. For example, with sessions of types 5, 27, 27 under a type-39
     * entry, the first 27 is taken and the labeled break ends both loops.
     */
    private fun initData(): Boolean {
        poetName = intent.getStringExtra(AIPoetConstants.getPoetNameKey()) ?: "unknown"
        courseName = intent.getStringExtra(AIPoetConstants.getCourseNameKey()) ?: "unknown"
        val courseResource = intent.getStringExtra(AIPoetConstants.getCourseResourceKey()) ?: return false

        CourseManagerV3.getCourseFromCache(courseResource)
            ?.courseModel?.let { courseModel ->
                courseId = courseModel.courseId
                courseModel.courses.let { courseInfoList ->
                    // take the first session of type 27 inside a course info of type 39
                    loop@ for (itOfCI in courseInfoList) {
                        if (itOfCI.courseType == 39) {
                            for (itOfSL in itOfCI.sessions) {
                                if (itOfSL.type == 27) {
                                    talkSession = itOfSL
                                    break@loop
                                }
                            }
                        }
                    }
                }
            }

        return talkSession != null
    }

    /**
     * Everything the view needs is set before it is attached: intent, lifecycle scope, listener,
     * the session with an empty Question, and names. It is then added and onAdd is called.
     * onCreate ignores the returned view.
     */
    private fun startGame(): QPoetTalkRootView? {
        Logger2.log(TAG, "startGame")
        PoetLog.getInstance().writeLog(TAG, "startGame")
        return (QuestionFactory.getInstance().getBaseQuestionView(this, -1, -532) as QPoetTalkRootView).apply {
            this.intent = this@AIPoetTalkActivity.intent
            setActLifecycleScope(lifecycleScope)
            setQuestionListener(this@AIPoetTalkActivity)
            setSessionAndQuestionV3(talkSession!!, Question())
            setBackgroundColor(Color.TRANSPARENT)
            setPoetName(poetName)
            setCourseName(courseName)
            questionContainer?.addView(this as View)
            onAdd(0, 0, 0L)
            this@AIPoetTalkActivity.currentQuestionView = this
        }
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
        // Forwards the view's report unchanged; the subscription runs on io and ignores the
        // outcome.
        CourseDataRepo.instance
            .report(
                sessionId,
                uid,
                questionId,
                qTypeId,
                stoneVal,
                xmlTojsonResult,
                audioFileName,
                requestId,
                score,
                learnDuration)
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { }, { })
    }

    override fun uploadOpus(opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String, uploadInterface: UploadOpusInterface?, externData: String?, errorCount: Int, hintCount: Int, score: Int, isNewRecord: Boolean) {
        TODO("Not yet implemented")
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
        TODO("Not yet implemented")
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
        TODO("Not yet implemented")
    }


    /**
     * Only this overload changes the container background; the resId and color overloads do
     * nothing.
     */
    override fun setRootViewBg(drawable: Drawable) {
        questionContainer?.background = drawable
    }

    override fun setRootViewBg(resId: Int) {

    }

    override fun setRootViewBgWithColor(color: Int) {

    }

    override fun back() {
        Logger2.log(TAG, "back invoked")
    }

    override fun setLastTempBackground(question: Question2, needAnim: Boolean) {
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
    }

    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        // This eight-argument overload is where the chat ends. It releases the view, posts a
        // result for the session's id and type under the signed-in user, and finishes without
        // waiting for the request. The nine-argument overload below does nothing.
        currentQuestionView?.releaseQuestion()
        talkSession?.let { talkSession ->
            CourseDataRepo.instance
                .result(talkSession.id, talkSession.type, AuthManager.instance.userId)
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { }, { })
        }
        finish()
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

    /**
     * Each call returns a fresh empty question, since this screen has no follow-up question.
     */
    override fun getNextQuestion(id: Int): Question2 {
        return Question2()
    }

    override fun getNextQuestionV3(id: Int): Question {
        return Question()
    }

    /**
     * This ends immediately without any animation, so a caller waiting on onPlayEnd proceeds at
     * once.
     */
    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
        listener?.onPlayEnd()
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        TODO("Not yet implemented")
    }

    override fun initViewGone(isGone: Boolean) {

    }

    override fun getCourseId(): Int {
        return courseId
    }

    override fun onQuestionStart(question: Question, session: Session) {

    }

    override fun onQuestionStart() {

    }

    override fun getCocosLoadState(type: Int): Int {
        TODO("Not yet implemented")
    }

    override fun getFileOpusId(): Int {
        TODO("Not yet implemented")
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {

    }

    /**
     * Pause and resume are passed to the view only once startGame has set it.
     */
    override fun onPause() {
        super.onPause()
        currentQuestionView?.onActivityPause()
    }

    override fun uploadFile(file: File?) {

    }

    override fun onResume() {
        super.onResume()
        currentQuestionView?.onActivityResume()
    }

    /**
     * This is not an override; it always reports that no immersive status bar is wanted.
     */
    fun needStatusImmersive(): Boolean = false

    /**
     * A recovery mode of 0 is always reported.
     */
    override fun getRecoveryMode(): Int = 0
}
