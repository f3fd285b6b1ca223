/*
 * Runs a picture-recite screen: it shows a tap guide, sends the learner on to a learning screen or
 * to a saved record, and turns finished questions into one video. Each question view reports back
 * through onQuestionFinished, which adds that question's result to reciteResult and calls
 * showNextQuestion. showNextQuestion either mounts the next view or, after the last question,
 * starts a three-stage chain. First concatVideos joins the per-question clips, then
 * mixAudioListener lays the recorded wav files over them at computed offsets, and last
 * mixVideoListener builds the final file and opens the result screen. Lifecycle callbacks go to
 * whichever question view is mounted, and onResume refreshes the saved recite record from the view
 * model.
 */
package com.baijiahulian.maodou.extend.ui

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import com.ixtavan.ei.common.utils.showToast
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.data.QuestionResult
import com.baijiahulian.maodou.course.data.Session2
import com.baijiahulian.maodou.course.manager.QuestionFactory
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.LottiePlayListener
import com.baijiahulian.maodou.course.question.interfaces.QuestionListener
import com.baijiahulian.maodou.course.question.interfaces.RecordOpusInterface
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.course.question.manager.initQuestionConfig
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.learntools.event.ReciteFinishEvent
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.ui.PictureReciteModel
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.ui.interfaces.SynthesisCallback
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.TimeFormatter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.extend_activity_picture_recite.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * Of the QuestionListener callbacks, only onQuestionFinished and setRootViewBg(Int) change screen
 * state; the rest log, do nothing or return fixed values.
 */
class ExtendPictureReciteActivity : BaseMvvmActivity<PictureReadAndReciteViewModel>(), QuestionListener {

    private var currentQuestionView: BaseQuestionView? = null
    private var destPath: String = ""
    private var currentSession = Session2()
    private var currentQuestion = Question2() // 当前题目
    /**
     * -1 means no question is mounted yet; showNextQuestion increments before indexing, so its
     * first call shows index 0.
     */
    private var currentQuestionPosition = -1
    private var questionList: ArrayList<Question2> = ArrayList()
    private var mPictureModel = PictureModel()

    /**
     * Parallel lists filled by onQuestionFinished: questionIds sets the clip order for
     * concatenation and learnDurations sets the audio offsets, so entries at the same index belong
     * to the same question.
     */
    private var reciteResult = PictureReciteModel() // 记录结果
    /**
     * Set by mixAudioListener to output/output.mp4 under the recite folder; it is the input of
     * mixFinalVideo and is handed to the result screen.
     */
    private var videoLocalPath = "" // 合成的视频路径
    /**
     * Evaluated once when the activity object is built; the concatenated clips go to output.mp4 in
     * this clip/mp4 folder, and the audio mix reads them back from here.
     */
    private val outputFilePath =
        getPictureReciteClipPath() + File.separator + "mp4" + File.separator
    /**
     * Replaced by queryRecite on every resume and passed as record_result to both result-screen
     * navigations.
     */
    var pictureReciteResult = PictureReciteResult()

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    /**
     * EventBus delivers ReciteFinishEvent here only while the activity is registered, from
     * onCreate to onDestroy; the score is stored on mPictureModel, which later navigations carry
     * along.
     */
    @Subscribe()
    fun handleReciteFinish(event: ReciteFinishEvent) {
        runOnUiThread {
            XLog.debug(
                "PictureMainActivity", "handleReciteFinish $event"
            )
            mPictureModel.score = event.score
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        initQuestionConfig()
        parseIntent()
        initListener()
        initRecord()
        // The ready prompt plays on creation and again from onNewIntent when the activity is
        // brought back with a new intent.
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
        showGuide()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
    }

    private fun stopGuide() {
        clickAnimView.visibility = View.GONE
        clickAnimView.pauseAnimation()
    }

    /**
     * Shows the tap guide from the lottie_click.json asset, with images taken from the images
     * folder; it stays visible until the microphone tap calls stopGuide.
     */
    private fun showGuide() {
        XLog.debug(
            "PictureReciteActivity", "showOneGuide() called"
        )

        clickAnimView.visibility = View.VISIBLE
        clickAnimView.imageAssetsFolder = "images"
        clickAnimView.setAnimation("lottie_click.json")
        clickAnimView.playAnimOnViewWithoutSystemScaleValue(clickAnimView)
    }

    private fun parseIntent() {
        // A missing extra keeps the default model; an extra of another type would make the cast
        // throw ClassCastException.
        intent?.getSerializableExtra("pictureModel")?.let {
            mPictureModel = it as PictureModel
        }
        // Here the session only sets the background, and only when its resource resolves to a
        // non-empty path; otherwise the layout's image stays.
        intent?.getSerializableExtra("session")?.let {
            val session = it as Session2
            val bgPath = ResourceManager.getResourceFile(session.backgroundImage)?.absolutePath
            if (!bgPath.isNullOrEmpty()) {
                reciteBg.setImageDrawable(FileUtils2.loadDrawable(this, bgPath))
            }
        }
    }

    private fun initRecord() {
        Observable.create<Nothing> {
        }.ioToMain().subscribe {
            XLog.debug(
                "PictureReciteActivity", "record finish"
            )
        }.addTo(compositeDisposable)
    }

    private fun initListener() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }

        // Opens the result screen for the stored record (is_from_record true) with the data
        // fetched by queryRecite; queryRecite shows this button only when that record has entries.
        recordImage.setOnClickListenerWithEffect {
            ARouter.getInstance().build("/extend/ExtendPictureReciteResultActivity")
                .withSerializable(
                    "pictureModel", mPictureModel
                ).withBoolean("is_from_record", true).withBoolean("is_new_record", true)
                .withSerializable(
                    "record_result", pictureReciteResult
                ).navigation(this@ExtendPictureReciteActivity)
        }
        // Hides the button and the guide, hands the session and the model to the learning screen
        // with learn_type 2, then finishes, so going back from there does not return here.
        microphoneImageView.setOnClickListenerWithEffect {
            microphoneImageView.visibility = View.GONE
            stopGuide()
            ARouter.getInstance().build("/extend/ExtendLearningActivity").withInt(
                "learn_type", 2
            ).withSerializable(
                "session", intent.getSerializableExtra("session")
            ).withSerializable(
                "pictureModel", mPictureModel
            ).navigation(this)
            finish()
        }
    }

    private fun queryRecite() {
        // The query runs through ioToMain, so the visibility update happens on the main thread;
        // errors are only printed, and the previous result and visibility stay in place.
        mViewModel.queryPictureRecite(mPictureModel.courseId).ioToMain().subscribe({ result: PictureReciteResult ->
                pictureReciteResult = result
                if (pictureReciteResult.record.count > 0) {
                    recordImage.visibility = View.VISIBLE
                } else {
                    recordImage.visibility = View.GONE
                }
            }, { error: Throwable ->
                error.printStackTrace()
            }).addTo(compositeDisposable)
    }

    private fun showNextQuestion() {
        currentQuestionPosition++
        XLog.debug(
            "PictureReciteActivity", "currentQuestionPosition:$currentQuestionPosition"
        )
        // Because the position is incremented first, reaching questions.size means every question
        // has been shown; with an empty session the first call already lands here, since -1 + 1 is
        // 0.
        if (currentQuestionPosition == currentSession.questions.size) {
            val path = File(outputFilePath)
            if (!path.exists()) {
                path.mkdirs()
            }
            // Any earlier output.mp4 is deleted and recreated empty, so concatVideos writes to a
            // fresh file.
            val outputFile = File(outputFilePath + "output.mp4")
            if (outputFile.exists()) {
                outputFile.delete()
            }
            outputFile.createNewFile()
            val mp3List = ArrayList<String>()
            // Each id maps to video/<id>.mp4, in the order the questions finished; a question
            // whose data was not a QuestionResult has no id here, so its clip is left out.
            for (item in reciteResult.questionIds) {
                mp3List.add(getPictureReciteVideoPath() + File.separatorChar + item + ".mp4")
            }
            TimeFormatter.concatVideos(
                mp3List, outputFile.path, mixAudioListener
            )
        } else {
            currentQuestion = currentSession.questions[currentQuestionPosition] // 确定当前的question模型和view内容
            // A view is built for each question type and replaces the previous one in the
            // container, so only one view is mounted and receives the lifecycle calls.
            currentQuestionView = QuestionFactory.getInstance().getBaseQuestionView(
                this@ExtendPictureReciteActivity, currentQuestion.type
            )

            questionContainer.removeAllViews()
            questionContainer.addView(currentQuestionView)

            currentQuestionView?.setSessionAndQuestion(
                currentSession, currentSession.questions[currentQuestionPosition]
            )
            currentQuestionView?.setQuestionListener(this@ExtendPictureReciteActivity)
            currentQuestionView?.onAdd(
                currentQuestionPosition, 0, 0
            )
        }
    }

    /**
     * Second stage, run after concatVideos succeeds.
     */
    private val mixAudioListener: SynthesisCallback = object : SynthesisCallback {
        override fun onSuccess() {
            // Each entry is the start time of one recording in milliseconds, with a one-second gap
            // after each duration: durations 3 and 5 give "0.0" and "4000.0". They are Double
            // text, so each carries a .0 suffix.
            val timestampList = ArrayList<String>()
            var tempTimeStamp = 0.0
            for (duration in reciteResult.learnDurations) {
                timestampList.add(
                    "${tempTimeStamp * 1000}"
                )
                tempTimeStamp += duration.toDouble() + 1
            }
            val finallyOutputPath = getPictureReciteOutputPath()
            val finallyFile = File(finallyOutputPath)
            if (!finallyFile.exists()) {
                finallyFile.mkdirs()
            }
            videoLocalPath = finallyOutputPath + File.separator + "output.mp4"

            // The mix is posted to the UI thread; it combines clip/mp4/output.mp4 with the sorted
            // wav list at those offsets and writes the result to videoLocalPath.
            runOnUiThread {
                TimeFormatter.mixVideoAndAudio(
                    outputFilePath + "output.mp4",
                    audioPathList,
                    timestampList,
                    videoLocalPath,
                    mixVideoListener
                )
            }
        }

        override fun onFailed() {
            // A failure only shows a toast; the activity stays open and nothing is retried.
            showToast("视频合成失败")
        }
    }

    /**
     * Third stage: mixFinalVideo turns videoLocalPath into finally/finally.mp4 and, on success,
     * opens the result screen with reciteResult and finishes. The screen receives videoLocalPath,
     * the audio-mixed output.mp4, not the finally.mp4 path.
     */
    private val mixVideoListener: SynthesisCallback = object : SynthesisCallback {
        override fun onSuccess() {
            runOnUiThread {
                val finallyOutputPath = getPictureReciteFinallyPath()

                val path = File(finallyOutputPath)
                if (!path.exists()) {
                    path.mkdirs()
                }
                TimeFormatter.mixFinalVideo(
                    64f, videoLocalPath, path.path + File.separator + "finally.mp4", object :
                        SynthesisCallback {
                        override fun onSuccess() {
                            Log.d(
                                "PictureReciteActivity",
                                "reciteResult:${reciteResult}"
                            )
                            ARouter.getInstance().build(
                                "/extend/ExtendPictureReciteResultActivity"
                            ).withSerializable(
                                "pictureModel", mPictureModel
                            ).withSerializable(
                                "recite_result_model", reciteResult
                            ).withString(
                                "videoLocalPath", videoLocalPath
                            ).withBoolean(
                                "is_from_record", false
                            ).withSerializable(
                                "record_result", pictureReciteResult
                            ).navigation()
                            finish()
                        }

                        override fun onFailed() {
                            showToast("视频合成失败")
                        }
                    })
            }
        }

        override fun onFailed() {
            showToast("视频合成失败")
        }
    }

    /**
     * Rebuilt on every read from the clip folder. Only regular files ending in .wav are kept, in
     * plain name order, so 10.wav sorts before 2.wav. A missing folder makes listFiles return null
     * and leaves the list empty, and subfolders such as mp4 fail the isFile check.
     */
    private val audioPathList: ArrayList<String>
        get() {
            val audioPathList = ArrayList<String>()
            val picFolder = File(getPictureReciteClipPath())
            XLog.debug(
                "PictureReciteActivity",
                "getAudioPathList file.isFile: ${picFolder.isFile}"
            )
            if (!picFolder.isFile) {
                val picPath = picFolder.listFiles()
                XLog.debug(
                    "PictureReciteActivity",
                    "getAudioPathList: ${picPath?.size}"
                )
                picPath?.sortWith(
                    Comparator { first, second -> first.name.compareTo(second.name) }
                )
                picPath?.forEach {
                    if (it.isFile) {
                        if (it.name.endsWith(".wav")) {
                            audioPathList.add(it.path)
                        }
                    }
                    XLog.debug(
                        "PictureReciteActivity", "audioPath : ${it.path}"
                    )
                }
            }
            XLog.debug(
                "PictureReciteActivity",
                "getVideoPathList fileFolderName: $audioPathList"
            )
            return audioPathList
        }

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the saved record every time the screen returns to the foreground, so
        // recordImage visibility follows the latest query.
        queryRecite()
        currentQuestionView?.onActivityResume()
        playBgMusic(false)

    }

    override fun onStart() {
        super.onStart()
        currentQuestionView?.onActivityStart()
    }

    override fun onRestart() {
        super.onRestart()
        currentQuestionView?.onActivityRestart()
    }

    override fun onPause() {
        super.onPause()
        currentQuestionView?.onActivityPause()
        // Releases the MediaUtil player, which plays the ready prompt, whenever the screen pauses.
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        currentQuestionView?.onActivityStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Unregistering here ends delivery of ReciteFinishEvent to handleReciteFinish.
        currentQuestionView?.onActivityDestroy()
    }

    companion object {

        /**
         * Root for all recite media under the app's external cache folder. The other paths are
         * fixed subfolders of it: clip holds the wav recordings and mp4/output.mp4, video holds
         * the per-question clips, output holds the audio-mixed video and finally holds
         * finally.mp4.
         */
        fun getPictureRecitePath(): String {
            return MainApplication.instance.externalCacheDir?.path + File.separator + "recite"
        }

        fun getPictureReciteClipPath(): String {
            return getPictureRecitePath() + File.separator + "clip"
        }

        fun getPictureReciteOutputPath(): String {
            return getPictureRecitePath() + File.separator + "output"
        }

        fun getPictureReciteVideoPath(): String {
            return getPictureRecitePath() + File.separator + "video"
        }

        fun getPictureReciteFinallyPath(): String {
            return getPictureRecitePath() + File.separator + "finally"
        }
    }

    /**
     * Returns a fixed 0; queryRecite takes its course id from mPictureModel instead.
     */
    override fun getCourseId(): Int {
        return 0
    }

    override fun onQuestionStart() {
    }

    override fun onQuestionFinished(
        qId: Int, qType: Int, star: Int, data: Any?
    ) {
        XLog.debug(
            "PictureReciteActivity",
            "onQuestionFinished qid : $qId  qType: $qType start: $star  data: $data"
        )
        // Only QuestionResult data is recorded; null or other data still moves on to the next
        // question. resultTexts is keyed by question id, so a repeated id overwrites its text
        // while the lists each gain another entry.
        if (data != null && data is QuestionResult) {
            reciteResult.audioPaths.add(
                data.audioPath
            )
            reciteResult.scores.add(
                data.score
            )
            reciteResult.resultTexts.put(
                currentQuestion.id, data.resultText
            )
            reciteResult.stars.add(
                data.star
            )
            reciteResult.questionIds.add(
                currentQuestion.id
            )
            reciteResult.learnDurations.add(
                data.learnDuration
            )
            reciteResult.details.add(
                data.detail
            )
        }
        // Advancing here is what eventually starts the video chain once the last question has
        // finished.
        showNextQuestion()

    }

    override fun getRecoveryMode(): Int {
        return 0
    }

    override fun getNextQuestion(id: Int): Question2 {
        return Question2()
    }

    /**
     * resId is not used; the background of the following question is loaded if there is one. At
     * position 1 of 3, question 2's image is loaded, and at the last position nothing changes.
     */
    override fun setRootViewBg(resId: Int) {
        if (currentQuestionPosition < currentSession.questions.size - 1) {
            val bgPath =
                ResourceManager.getResourceFile(currentSession.questions[currentQuestionPosition + 1].backgroundImage)?.absolutePath
            if (!bgPath.isNullOrEmpty()) {
                reciteBg.setImageDrawable(FileUtils2.loadDrawable(this, bgPath))
            }
        }
    }

    override fun back() {
    }

    /**
     * Only logs; no lottie is shown from here.
     */
    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuring: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        XLog.debug(
            "PictureReciteActivity",
            "showMagicStoneLottie"
        )
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
    }

    override fun uploadFile(file: File?) {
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
    }

    override fun setRootViewBg(drawable: Drawable) {
    }

    override fun setRootViewBgWithColor(color: Int) {
    }

    /**
     * Answers false for every type, id and permission without requesting anything.
     */
    override fun requestPermissionForQuestion(
        qType: Int,
        questionId: Int,
        permission: String
    ): Boolean {
        return false
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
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
        learnDuring: Long
    ) {
    }

    override fun getMagicNumPosition(): MutableList<Int>? {
        return null
    }

    override fun initViewGone(isGone: Boolean) {
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
    }

    override fun setLastTempBackground(
        question: Question2,
        needAnim: Boolean
    ) {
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

    override fun getNextQuestionV3(id: Int): Question {
        return Question()
    }

    override fun onQuestionStart(
        question: Question,
        session: Session
    ) {
    }

    override fun setLastTempBackgroundV3(
        question: Question,
        needAnim: Boolean
    ) {
    }

    /**
     * Supplies the layout whose synthetic views (clickAnimView, reciteBg, questionContainer,
     * recordImage, microphoneImageView, commonBack) the methods above use directly.
     */
    override fun getLayout(): Int {
        return R.layout.extend_activity_picture_recite
    }

    override fun getFileOpusId(): Int {
        return 0
    }

    /**
     * Returns -1 for every type.
     */
    override fun getCocosLoadState(type: Int): Int {
        return -1
    }

}
