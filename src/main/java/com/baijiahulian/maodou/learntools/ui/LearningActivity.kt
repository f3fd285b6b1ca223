/*
 * Hosts one learning question (listen, follow-up or recite, picked by the learn_type extra) for a
 * picture and a session that both come from the intent, then moves on to a result screen. onCreate
 * reads the intent, queries the earlier recite record and calls next3, which builds the question
 * view through QuestionFactory and adds it to questionContainer. The view answers through the
 * QuestionListener callbacks. After a question is on screen, the next call to next3 goes to
 * doFinish, which reports and leaves. In recite mode, EvaluationListener passes speech results
 * back to the view, and isUploading holds the result screen until the recording upload returns.
 */
package com.baijiahulian.maodou.learntools.ui

import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.Session2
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
import com.baijiahulian.maodou.learntools.question.QLearnFollowQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnListenQuestionView
import com.baijiahulian.maodou.learntools.question.QLearnReciteQuestionView
import com.baijiahulian.maodou.learntools.question.QuestionReportListener
import com.baijiahulian.maodou.learntools.viewmodel.LearningViewModel
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TransferAnimListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_recite_layout.*
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

class LearningActivity : BaseMvvmActivity<LearningViewModel>(), QuestionListener, QLearnReciteQuestionView.IReciteListener, QuestionReportListener {

    /**
     * Stays 0 here. It is only logged and passed to onAdd.
     */
    @Volatile private var currentSessionPosition = 0
    /**
     * Zero-based index that the view reports through onSubQuestionFinshed. The quit event sends it
     * plus one.
     */
    private var subQuestionIndex = 0

    /**没有显示题目时会是-1*/
    @Volatile private var currentQuestionPosition = -1

    /**
     * Written from onQuestionFinished data: a PictureReciteModel supplies its duration, and a
     * plain Int is stored as is.
     */
    private var learnQuestionIndex = -1

    private var currentQuestionView: BaseQuestionView?=null
    private var currentQuestion: Question2 = Question2()
    private var currentSession: Session2 = Session2()

    private var questionList: MutableList<Question2> = arrayListOf()
    /**
     * 0 is listen, 1 is follow-up and 2 is recite, matching the quit and finish event names and
     * the view classes wired in createQuestionView.
     */
    private var learnType = 0

    private var pictureModel: PictureModel = PictureModel()
    /**
     * Filled by queryRecite and passed to the recite result screen as record_result. It keeps its
     * default if the query has not returned or has failed.
     */
    private var pictureReciteResult: PictureReciteResult = PictureReciteResult()


    /**
     * Created lazily in startToEvaluate and reused for every later evaluation.
     */
    private var evaluationListener: EvaluationListener? = null

    /**
     * Set from uploadOpus and passed to the recite result screen as is_new_record.
     */
    private var mIsNewRecord = false

    /**
     * True while a recite upload is in flight. finishWithResult returns without finishing while it
     * is set, so the upload callback's call to next3 opens the result screen instead.
     */
    private var isUploading = AtomicBoolean(false)

    /**
     * Replaced when onQuestionFinished gets a PictureReciteModel, and sent to the recite result
     * screen.
     */
    private var reciteResult: PictureReciteModel = PictureReciteModel()

    /**
     * Back is routed to the confirmation dialog, so leaving always goes through the quit report.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    fun showExitDialog() {
        val builder = CommonDialog.Builder(this).setTitle(getString(R.string.common_tip))
            .setMessage(getString(if (learnType != 2) R.string.exit_learn_listenorread else R.string.exit_learn_reicte))
            .setCancelText(getString(R.string.common_think_again))
            .setConfirmText(getString(R.string.common_confirm_exit))
            .setOnCancelClickListener(object : CommonDialog.OnCancelClickListener {
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                }
            })
            .setOnConfirmClickListener(object : CommonDialog.OnConfirmClickListener {
                // Confirming releases the shared player and sends the quit event before the
                // activity finishes.
                override fun onClick(dialog: Dialog) {
                    dialog.dismiss()
                    MediaUtil.releasePlayer()
                    quitReport()
                    finish()
                }

            })
            .build()
        builder.show()
    }

    /**
     * Sends one quit event named for the learn type, with subject_number one-based:
     * subQuestionIndex 2 is reported as 3. Any other learnType sends nothing.
     */
    private fun quitReport() {
        XLog.d("RECITE_TAG","quit report : "+subQuestionIndex)
        when(learnType){
            0 ->{
                val map = HashMap<String, Any>()
                map["course"] = pictureModel.name
                map["subject_number"] = subQuestionIndex+1
                ReportConstants.report("quit_listen_poetry", ReportConstants.toParams(map))
            }

            1 ->{
                val map = HashMap<String, Any>()
                map["course"] = pictureModel.name
                map["subject_number"] = subQuestionIndex+1
                ReportConstants.report("quit_follow_up", ReportConstants.toParams(map))
            }

            2 ->{
                val map = HashMap<String, Any>()
                map["course"] = pictureModel.name
                map["subject_number"] = subQuestionIndex+1
                ReportConstants.report("quit_recite", ReportConstants.toParams(map))
            }
        }

    }


    /**
     * parseIntent must run before queryRecite, next3 and readReport, which read pictureModel,
     * questionList and currentSession from it. A bad intent calls finish() but onCreate still runs
     * on. The empty question list then makes next3 return without opening a result screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initBackButton()
        parseIntent()
        queryRecite()
        next3()

        // Runs after next3, so it reaches the view that next3 just created, if any.
        currentQuestionView?.onActivityCreate()

        // The subscription only logs errors. Its disposable joins compositeDisposable like the
        // other requests.
        readReport()

    }


    private fun initBackButton() {
        commonBack.setOnClickListenerWithEffect {
            showExitDialog()
        }
    }


    override fun getLayout(): Int = R.layout.activity_recite_layout


    override fun onRestart() {
        super.onRestart()
        currentQuestionView?.onActivityRestart()
    }

    override fun onResume() {
        super.onResume()
        playBgMusic(false)
        currentQuestionView?.onActivityResume()

    }

    override fun onPause() {
        super.onPause()
        currentQuestionView?.onActivityPause()

    }

    override fun onStop() {
        super.onStop()

        currentQuestionView?.onActivityStop()

    }

    override fun onDestroy() {
        super.onDestroy()
        currentQuestionView?.onActivityDestroy()

        MediaUtil.releasePlayer()

    }

    /**
     * The first call, with position -1, shows the first question. Each later call goes through
     * checkQuestionAndSession to doFinish(true). The background is set from the question held
     * before the position moves.
     */
    private fun next3(){
        XLog.d("RECITE_TAG","next")
        if (checkQuestionAndSession())return
        setLastTempBackground(currentQuestion, false)
        currentQuestionPosition++

        if (questionList.size <= currentQuestionPosition) {
            finishWithResult()
            return
        }

        currentQuestion = questionList.get(currentQuestionPosition)

        forceQuestionType()
        removeQuestionView()
        createQuestionView(false, 0)
        addQuestionView(0)
    }

    /**
     * Returns true when next3 must stop: an empty list finishes without a finish report, and an
     * already shown question finishes with one.
     */
    private fun checkQuestionAndSession():Boolean {
        if (questionList.isEmpty()) {
            XLog.d("RECITE_TAG","next: sessionList.isEmpty")
            if (!isFinishing) doFinish(false)
            return true
        }

        if (currentQuestionPosition >= 0) {
            doFinish(true)
            return true
        }
        return false
    }

    /**
     * A type 9 question is swapped for a blank Question2 whose type is picked by learn type:
     * recite gives -2, listen -3 and follow-up -4. Every other field of the new object keeps its
     * default, including the id passed to QuestionFactory.
     */
    private fun forceQuestionType() {
        if (learnType == 2&&currentQuestion.type == 9){
            currentQuestion = Question2().apply {
                type = -2
            }
        }else if (learnType == 0&&9 == currentQuestion.type){
            currentQuestion = Question2().apply {
                type = -3
            }
        } else if (learnType == 1&&9 == currentQuestion.type){
            currentQuestion = Question2().apply {
                type = -4
            }
        }
    }

    /**
     * Used for listen and follow-up. The result screen gets the learn type, the picture and the
     * session, and this activity then finishes.
     */
    private fun goToLearnResultActivity() {
        ARouter.getInstance()
            .build("/ui/LearningResultActivity")
            .withInt("learn_type", learnType)
            .withSerializable("pictureModel",pictureModel)
            .withSerializable("session",currentSession)
            .navigation(this)
        finish()
    }




    private fun readReport() {
        val disposable = mViewModel.readReport(currentSession.id.toString(),pictureModel.id.toString())
            .ioToMain()
            .subscribe(
                {
                }, {
                    it.printStackTrace()
                }
            )
        disposable.addTo(compositeDisposable)
    }


    /**
     * needReport is false only for the empty-list case. For recite, finishWithResult may return
     * early during an upload, and the finish_recite event is skipped in that case too, so it is
     * sent once, from the callback's later pass.
     */
    private fun doFinish(needReport: Boolean) {
        XLog.d("RECITE_TAG","doFinish---learnType:" + learnType )
        when (learnType) {
            0 -> {
                goToLearnResultActivity()
                if (needReport) {
                    val map = HashMap<String, Any>()
                    map["course"] = pictureModel.name
                    ReportConstants.report("finish_listen_poetry", ReportConstants.toParams(map))
                }
            }

            1 -> {
                goToLearnResultActivity()
                if (needReport) {
                    val map = HashMap<String, Any>()
                    map["course"] = pictureModel.name
                    ReportConstants.report("finish_follow_up", ReportConstants.toParams(map))
                }
            }

            2 -> {
                finishWithResult()
                if (needReport && !isUploading.get()) {
                    val map = HashMap<String, Any>()
                    map["course"] = pictureModel.name
                    ReportConstants.report("finish_recite", ReportConstants.toParams(map))
                }
            }
        }


    }

    /**
     * A missing learn_type extra falls back to 0, which is listen. Anything other than a Session2
     * under session, including the empty-string default, ends the activity.
     */
    private fun parseIntent() {
        learnType = intent.extras?.getInt("learn_type") ?: 0
        XLog.d("RECITE_TAG","learnType "+learnType)

        val serializableExtra = intent.getSerializableExtra("pictureModel")
        if (serializableExtra != null){
            pictureModel = serializableExtra as PictureModel
        }

        val s = intent.extras?.getSerializable("session") ?: ""
        if (s is Session2) {
            currentSession = s
            questionList.addAll(currentSession.questions)
            // Recite clears the old audio directory and follow-up clears the follow path, so files
            // from an earlier attempt are gone before recording starts.
            if (learnType == 2) {
                if (File(getAudioPath()).exists()) {
                    FileUtils2.delete(getAudioPath())
                }
            }
            else if (learnType == 1) {
                var file = File(FileUtils2.getFollowPath())
                if (file.exists()) {
                    FileUtils2.delete(file.absolutePath)
                }
            }
        } else {
            XLog.d("RECITE_TAG","s 异常 "+s)
            finish()
        }
    }

    /**
     * Runs in parallel with the question view. Its result is read only when finishWithResult opens
     * the recite result screen.
     */
    private fun queryRecite(){
        val disposable = mViewModel.pictureReciteRecordQuery(pictureModel.id)
            .ioToMain()
            .subscribe(
                { result ->
                    pictureReciteResult = result
                }, {
                    it.printStackTrace()
                }
            )
        disposable.addTo(compositeDisposable)
    }

    /**
     * Only recite opens a result screen here. Listen and follow-up simply finish, because their
     * screen is opened by goToLearnResultActivity. The video path passed on is
     * cacheDir/recite/audio/output/output.mp4.
     */
    private fun finishWithResult() {
        if (isUploading.get())
            return
        if (learnType == 2) {
            ARouter.getInstance()
                .build("/ui/PictureReciteResultActivity")
                .withSerializable("pictureModel", pictureModel)
                .withSerializable("recite_result_model", reciteResult)
                .withBoolean("is_new_record", mIsNewRecord)
                .withSerializable("session", currentSession)
                .withString("videoLocalPath", getReciteOutputMp4Path())
                .withBoolean("is_from_record", false)
                .withSerializable("record_result",pictureReciteResult)
                .navigation(this)
        }
        finish()
    }

    override fun onQuestionStart(question: Question, session: Session) {
    }

    override fun createVideoProgress(progress: Int) {
    }

    override fun onQuestionStart() {
    }

    /**
     * Stores the result data, then calls next3, which, with a question already shown, finishes
     * through doFinish(true).
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.d("RECITE_TAG","onQuestionFinished qid : "+qId+"  qType: "+qType+" start: "+star+"  data: "+data)
        data?.let {
            if (it is PictureReciteModel) {
                reciteResult = it
                learnQuestionIndex = it.duration
            }else if (it is Int){
                learnQuestionIndex = it
            }
        }

        next3()
    }

    override fun back() {
    }

    override fun getCocosLoadState(type: Int): Int {
        return -1
    }

    override fun getFileOpusId(): Int {
        return 0
    }

    override fun getCourseId(): Int {
        return 0
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
    }

    /**
     * Only recite uploads. The session id string is parsed to Int, so a non-numeric id such as
     * "abc" is sent as 0. Success and failure both clear the flag, release the view and call
     * next3, so the result screen opens either way.
     */
    override fun uploadOpus(opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String, uploadInterface: UploadOpusInterface?, externData: String?, errorCount: Int, hintCount: Int, learnDuration: Int, isNewRecord: Boolean) {
        mIsNewRecord = isNewRecord
        XLog.d("RECITE_TAG","uploadOpus")

        if (learnType == 2) {
            isUploading.set(true)
            val disposable = mViewModel.reciteReport(
                (currentSession.id.toIntOrNull() ?: 0), pictureModel.id, opusFile, externData ?: "", errorCount.toString(),
                hintCount.toString(), learnDuration.toString(), "0",
                evaluateRequestId
            )
                .ioToMain()
                .subscribe(
                    {
                        XLog.d("RECITE_TAG","uploadOpus finished")
                        isUploading.set(false)
                        currentQuestionView?.releaseQuestion()
                        next3()
                    },
                    { e ->
                        XLog.d("RECITE_TAG","uploadOpus error : "+e)
                        isUploading.set(false)
                        currentQuestionView?.releaseQuestion()
                        next3()
                    }
                )
            disposable.addTo(compositeDisposable)
        }
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
    }

    /**
     * Keeps the latest index for the quit report.
     */
    override fun onSubQuestionFinshed(index: Int) {
        subQuestionIndex = index
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        return null
    }

    override fun uploadFile(file: File?) {
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
    }

    override fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, starVal: Int, learnDuration: Long, needChangeMagicStoneLottie: Boolean, needShowMagicStoneLottie: Boolean) {
    }

    /**
     * Plays the view's transfer animation, hides the view when it ends, and finishes the question
     * with star 0 and no data.
     */
    override fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, starVal: Int, learnDuration: Long, needChangeMagicStoneLottie: Boolean) {
        val questionView = currentQuestionView
        questionView?.transferAnim(false,object : TransferAnimListener{
            override fun onAnimStart() {
            }

            override fun onAnimEnd() {
                currentQuestionView?.let {
                    it.visibility = View.GONE
                }

                onQuestionFinished(currentQuestion.id,currentQuestion.type,0,null)
            }

        })
    }


    override fun getNextQuestion(qid: Int): Question2 {
       return Question2()
    }

    override fun getNextQuestionV3(qid: Int): Question {
        return Question()
    }

    override fun initViewGone(visible: Boolean) {

    }

    override fun getRecoveryMode(): Int {
        return -1
    }

    override fun setRootViewBg(drawable: Drawable) {

    }

    override fun setRootViewBg(drawableId: Int) {
    }

    override fun setRootViewBgWithColor(color: Int) {
    }

    override fun requestPermissionForQuestion(qid: Int, type: Int, permission: String): Boolean {
        return false
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
    }

    override fun questionReport(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, xmlTojsonResult: String, audioFileName: String, requestId: String, score: Int, learnDuring: Long) {

    }


    /**
     * isNewSession is only logged. Any forceToCreateType other than -1 keeps the question's own
     * type; next3 passes 0, so the type from forceQuestionType is used. The report and recite
     * listeners are attached only when the view class matches the learn type.
     */
    fun createQuestionView(isNewSession: Boolean,forceToCreateType:Int) {
        XLog.d("RECITE_TAG", "createQuestionView $isNewSession")
        XLog.d("RECITE_TAG", "createQuestionView -> s:$currentSessionPosition  q: $currentQuestionPosition type : ${currentQuestion.type}")

        currentQuestionView = QuestionFactory.getInstance().getBaseQuestionView(this, currentQuestion.id, if (forceToCreateType!=-1) currentQuestion.type else forceToCreateType)

        currentQuestionView?.intent = intent
        currentQuestionView?.setQuestionListener(this)

        if (learnType == 2 && currentQuestionView is QLearnReciteQuestionView) {
            (currentQuestionView as QLearnReciteQuestionView).setReciteListener(this)
            (currentQuestionView as QLearnReciteQuestionView).setQuestionReportListener(this)
        }else if (learnType == 1 && (currentQuestionView is QLearnFollowQuestionView)) {
            (currentQuestionView as QLearnFollowQuestionView).setQuestionReportListener(this)
        }else if (learnType == 0 && (currentQuestionView is QLearnListenQuestionView)) {
            (currentQuestionView as QLearnListenQuestionView).setQuestionReportListener(this)
        }

        currentQuestionView?.setSessionAndQuestion(currentSession, currentQuestion)

    }



    /**
     * The view must already be built by createQuestionView. onAdd gets the positions after it is
     * in the container.
     */
    fun addQuestionView(sessionDelay: Long) {
        questionContainer.addView(currentQuestionView)

        currentQuestionView?.onAdd(currentQuestionPosition, currentSessionPosition, sessionDelay)
    }

    /**
     * The listener is removed before release and removal from the container, and onRemoved runs
     * last. Nothing happens when no view exists yet.
     */
    fun removeQuestionView() {
        XLog.d("RECITE_TAG", "removeQuestionView -> s:$currentSessionPosition  q: $currentQuestionPosition")


        currentQuestionView?.removeQuestionListener()

        currentQuestionView?.releaseQuestion()
        questionContainer.removeView(currentQuestionView)

        currentQuestionView?.onRemoved()
    }

    /**
     * Evaluation results come back through EvaluationListener, which forwards them to the current
     * recite view.
     */
    override fun startToEvaluate(file: String, evalConfig: EvalConfig) {
        if (evaluationListener == null) {
            evaluationListener = EvaluationListener(WeakReference(this))
        }
        mViewModel.startRecite(file,evalConfig,evaluationListener!!)
    }

    override fun stopEvaluate() {
        mViewModel.stopRecite()
    }

    override fun pauseEvaluate() {
        mViewModel.pauseRecite()
    }

    override fun resumeEvaluate() {
        mViewModel.resumeRecite()
    }

    override fun createVideoStart() {
        showLoadingView(true)
    }

    override fun createVideoFinished() {
        showLoadingView(false)
    }

    /**
     * Posts to the UI thread because the video callbacks that call it may run elsewhere. Showing
     * reloads the lottie asset each time, and hiding cancels it.
     */
    private fun showLoadingView(visible: Boolean) {
        runOnUiThread {
            if (visible) {
                loadingCl.visibility = View.VISIBLE
                loadingAv.setImageAssetsFolder("images")
                loadingAv.setAnimation("lottie_loading.json")
                loadingAv.playAnimOnViewWithoutSystemScaleValue(loadingAv)
            }else{
                loadingCl.visibility = View.GONE
                loadingAv.cancelAnimation()
            }
        }
    }


    /**
     * Nothing changes when the question has no resourceKey or no file resolves for it, so the
     * previous background stays.
     */
    override fun setLastTempBackground(question: Question2, needAnim: Boolean) {
        runOnUiThread {
            if (!TextUtils.isEmpty(question.resourceKey)){
                val file = ResourceManager.getResourceFile(question.resourceKey)
                val bgFilePath = file?.absolutePath
                XLog.d("RECITE_TAG","bgFilePath "+bgFilePath)

                if (!bgFilePath.isNullOrEmpty()) {
                    val drawable = FileUtils2.loadDrawable(this, bgFilePath)
                    lastTempBg.setImageDrawable(drawable)
                }
            }
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    companion object {
        // Recite audio directory under the app cache. parseIntent deletes it at the start of a
        // recite session.
        fun getAudioPath(): String {
            return MainApplication.instance.cacheDir.absolutePath + File.separatorChar + "recite/audio"
        }

        fun getAudioFile(): String {
            return MainApplication.instance.cacheDir.absolutePath + File.separatorChar + "recite/audio" + File.separator + "output.wav"
        }

        fun getAudioImagePath() = getAudioPath() + "/pic"

        // Output directory under the audio directory that holds the recite mp4.
        fun getFinallyFile() = getAudioPath() + "/output"

        fun getReciteOutputMp4Path() = "${getFinallyFile()}${File.separator}output.mp4"


        // Holds the activity through a WeakReference so the speech engine's callback does not keep
        // a finished activity alive. Each callback is forwarded only in recite mode with a view
        // present, and is dropped once the activity is collected.
        class EvaluationListener(weakReference: WeakReference<LearningActivity>) : SpeechCallback {
            private val reference = weakReference

            override fun onVolumeChanged(index: Int, voicedata: ByteArray) {
            }

            override fun onResult(result: EvaluatorResult, isLast: Boolean) {
                reference.get()?.let {
                    if (it.learnType == 2 && it.currentQuestionView != null) {
                        (it.currentQuestionView as QLearnReciteQuestionView).onResult(result, isLast)
                    }
                }
            }

            override fun onError(error: SpeechException) {
                reference.get()?.let {
                    if (it.learnType == 2 && it.currentQuestionView != null) {
                        (it.currentQuestionView as QLearnReciteQuestionView).onError(error)
                    }
                }
            }

            override fun onEndOfSpeech() {
                reference.get()?.let {
                    if (it.learnType == 2 && it.currentQuestionView != null) {
                        (it.currentQuestionView as QLearnReciteQuestionView).onEndOfSpeech()
                    }
                }
            }

            override fun onBeginOfSpeech(text: String) {
                reference.get()?.let {
                    if (it.learnType == 2 && it.currentQuestionView != null) {
                        (it.currentQuestionView as QLearnReciteQuestionView).onBeginOfSpeech(text)
                    }
                }
            }

        }

    }

}
