/*
 * Runs the recite step for one picture item. It reads the picture model and an optional session
 * from the intent, plays a prompt, shows a tap-guide animation, and refreshes the saved-record
 * query on every resume. The record button opens the result screen, and the microphone button
 * hands off to the recite screen and closes this one. Question views report back through the
 * QuestionListener callbacks: each finished question appends its result to reciteResult and
 * advances showNextQuestion. When the position reaches the question count, three video stages run
 * in order (concat, audio mix, final render), each started from the previous stage's onSuccess,
 * before the result screen opens.
 */
package com.baijiahulian.maodou.learntools.ui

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
import com.baijiahulian.maodou.learntools.viewmodel.PictureReadAndReciteViewModel
import com.baijiahulian.maodou.ui.interfaces.SynthesisCallback
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.TimeFormatter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import java.io.File
import kotlinx.android.synthetic.main.activity_picture_recite.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 图文背书--背书
 *
 */
class PictureReciteActivity : BaseMvvmActivity<PictureReadAndReciteViewModel>(), QuestionListener {

    /**
     * Session whose questions list drives showNextQuestion and setRootViewBg; its size is the
     * point at which the question loop turns into the video merge.
     */
    private var courseModel = Session2()
    private var currentQuestion = Question2()
    /**
     * Starts at -1 so the increment at the top of showNextQuestion makes the first shown index 0.
     */
    private var currentQuestionPosition = -1
    private var questionList = arrayListOf<Question2>()
    /**
     * Null until showNextQuestion builds the first question view, so every lifecycle forward below
     * goes through a null-checked call.
     */
    private var currentQuestionView: BaseQuestionView? = null
    private var pictureModel = PictureModel()
    /**
     * Parallel lists filled in onQuestionFinished, one entry per question that returned a
     * QuestionResult; questionIds sets the clip order for concatenation and scores set the audio
     * offsets.
     */
    private var reciteResult = PictureReciteModel()
    /**
     * Set by the second merge stage to output/output.mp4; the third stage reads it as input and it
     * is passed to the result screen.
     */
    private var videoLocalPath = ""
    /**
     * Ends with a separator, so file names such as output.mp4 are appended directly; built once at
     * construction from the companion's clip path.
     */
    private val outputFilePath = getClipPath() + File.separator + "mp4" + File.separator
    private var destPath: String = ""
    /**
     * Latest result of queryRecite, replaced on each successful query and forwarded to the result
     * screen as record_result.
     */
    var pictureReciteResult = PictureReciteResult()


    override fun getLayout(): Int {
        return R.layout.activity_picture_recite
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactoryHolder.getFactory()
    }

    @Subscribe
    fun handleReciteFinish(event: ReciteFinishEvent) {
        runOnUiThread {
            XLog.debug(
                "PictureMainActivity",
                "handleReciteFinish $event"
            )
            pictureModel.score = event.score
        }
    }

    /**
     * Registers for events first, then loads config and intent data, wires the buttons, and
     * finally starts the prompt audio and the guide animation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        initQuestionConfig()
        parseIntent()
        initListener()
        initRecord()
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
        showOneGuide2()
    }

    /**
     * Only replays the prompt; parseIntent is not rerun, so extras on the new intent are not read
     * and getIntent still returns the original one.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        MediaUtil.playMp3("ready_to_recite.mp3", 1)
    }

    /**
     * Hides and stops the guide together, so no hidden animation keeps running after the
     * microphone is tapped.
     */
    private fun hideGuide() {
        clickAnimView.visibility = View.GONE
        clickAnimView.cancelAnimation()
    }

    /**
     * Loads the tap-guide Lottie from assets, with its images resolved from the images folder, and
     * starts it on the same view.
     */
    private fun showOneGuide2() {
        XLog.debug("PictureReciteActivity", "showOneGuide() called")
        clickAnimView.visibility = View.VISIBLE
        clickAnimView.setImageAssetsFolder("images")
        clickAnimView.setAnimation("lottie_click.json")
        clickAnimView.playAnimOnViewWithoutSystemScaleValue(
            clickAnimView
        )
    }

    /**
     * Each extra is optional: without pictureModel the default empty model stays, and without a
     * session, or with a session whose resource file resolves to an empty path, the background is
     * left unchanged. Either cast throws if the extra holds another type.
     */
    private fun parseIntent() {
        intent?.getSerializableExtra("pictureModel")?.let {
            pictureModel = it as PictureModel
        }
        intent?.getSerializableExtra("session")?.let {
            val sessionName = it as Session2
            val resourceFilePath =
                ResourceManager.getResourceFile(sessionName.resource)?.absolutePath ?: ""
            if (resourceFilePath.isNotEmpty()) {
                reciteBg.setImageDrawable(
                    FileUtils2.loadDrawable(
                        this,
                        resourceFilePath
                    )
                )
            }
        }
    }


    private fun initRecord() {
        // The observable emits no items and completes at once; the subscription goes into
        // compositeDisposable together with the query subscriptions.
        Observable.create<Nothing> {
            it.onComplete()
        }.ioToMain().subscribe(Consumer<Nothing> {
            XLog.debug("PictureReciteActivity", "record finish")
        }).addTo(compositeDisposable)
    }

    /**
     * Both navigation buttons read pictureModel and pictureReciteResult at click time, so they
     * send whatever parseIntent and the latest queryRecite left there.
     */
    private fun initListener() {
        commonBack.setOnClickListenerWithEffect {
            onBackPressed()
        }
        recordImage.setOnClickListenerWithEffect {
            ARouter.getInstance()
                .build("/ui/PictureReciteResultActivity")
                .withSerializable("pictureModel", pictureModel)
                .withBoolean("is_from_record", true)
                .withBoolean("is_new_record", true)
                .withSerializable("record_result", pictureReciteResult)
                .navigation(this)
        }
        // Forwards this activity's own session extra unchanged, null if none was given, then
        // finishes so the recite screen replaces this one.
        microphoneImageView.setOnClickListenerWithEffect {
            microphoneImageView.visibility = View.GONE
            hideGuide()
            ARouter.getInstance()
                .build("/ui/ReciteActivity")
                .withInt("learn_type", 2)
                .withSerializable("session", intent.getSerializableExtra("session"))
                .withSerializable("pictureModel", pictureModel)
                .navigation(this)
            finish()
        }
    }

    /**
     * 查询更新数据
     */
    private fun queryRecite() {
        // Called from every onResume, so coming back from another screen refreshes the record
        // button. It is shown only when record.count is above 0, and on error the previous
        // visibility and result stay.
        mViewModel.queryPictureRecite(pictureModel.id)
            .ioToMain()
            .subscribe(Consumer<PictureReciteResult> {
                if (it.record.count > 0) {
                    recordImage.visibility = View.VISIBLE
                } else {
                    recordImage.visibility = View.GONE
                }
                pictureReciteResult = it
            }, Consumer<Throwable> {
                it.printStackTrace()
            })
            .addTo(compositeDisposable)
    }

    private fun showNextQuestion() {
        // showNextQuestion is only called from onQuestionFinished; with an empty question list the
        // first call moves from -1 to 0, which equals size 0, so it goes straight to the merge.
        currentQuestionPosition++
        XLog.debug("PictureReciteActivity", "currentQuestionPosition:${currentQuestionPosition}")
        // Reaching the session's question count ends the question loop and starts the merge chain
        // instead of showing a question.
        if (currentQuestionPosition == courseModel.questions.size) {
            //最后一道题目
            //先合并视频

            val outPutFile = File(outputFilePath)
            // mkdirs creates the whole clip/mp4 chain when the recite cache folders do not exist
            // yet.
            if (!outPutFile.exists()) {
                outPutFile.mkdirs()
            }

            // A leftover output.mp4 from an earlier run is deleted and an empty file is created in
            // its place before concatenation writes to it.
            val videoPath = File(outputFilePath + "output.mp4")
            if(videoPath.exists()){
                videoPath.delete()
            }

            videoPath.createNewFile()
            val imagePathList = arrayListOf<String>()
            // Clip paths follow questionIds order; ids [12, 7] give video/12.mp4 then video/7.mp4.
            // Questions that finished without a QuestionResult add no clip.
            for (model in reciteResult.questionIds) {
                imagePathList.add(getVideoPath() + File.separatorChar + model + ".mp4")
            }


            // First of the three merge stages; its outcome arrives in mixVideoListener.
            TimeFormatter.concatVideos(imagePathList, videoPath.path, mixVideoListener)
        } else {
            // Builds a view for the question type, replaces the container's contents with it,
            // binds the session and question, and registers this activity so the view's finish
            // callback returns to onQuestionFinished.
            currentQuestion = courseModel.questions[currentQuestionPosition]
            currentQuestionView =
                QuestionFactory.getInstance().getBaseQuestionView(this, currentQuestion.type)
            questionContainer.removeAllViews()
            questionContainer.addView(currentQuestionView)
            currentQuestionView?.setSessionAndQuestion(
                courseModel,
                courseModel.questions[currentQuestionPosition]
            )
            currentQuestionView?.setQuestionListener(this)
            currentQuestionView?.onAdd(
                currentQuestionPosition,
                0,
                0
            )
        }
    }

    /**
     * 返回拼接音频文件列表
     */
    private fun getAudioPathList(): ArrayList<String> {

        // Collects the .wav files directly inside the clip folder. If the folder is missing,
        // listFiles returns null and the list stays empty.
        val fileFolderName = arrayListOf<String>()

        val dirPath = getClipPath()
        XLog.debug("PictureReciteActivity", "getAudioPathList file.isFile: ${File(dirPath).isFile}")
        val file = File(dirPath)
        if (!file.isFile) {
            // 列出所有文件
            val files = file.listFiles()
            XLog.debug("PictureReciteActivity", "getAudioPathList: ${files?.size}")
            if (files != null) {
                // Plain string order on names, so 10.wav sorts before 2.wav; the audio order
                // follows file names, not question order.
                files.sortWith(Comparator { first, second -> first.name.compareTo(second.name) })
                // 如果目录中有文件
                for (`val` in files) {
                    if (`val`.isFile && `val`.name.endsWith(".wav")) {
                        fileFolderName.add(`val`.path)
                    }
                    XLog.debug("PictureReciteActivity", "audioPath : " + `val`.path)
                }
            }
        }
        XLog.debug("PictureReciteActivity", "getVideoPathList fileFolderName: $fileFolderName")
        return fileFolderName
    }

    /**
     * This is the second stage of three: concat, then mix in audio, then the final video. Only
     * onSuccess moves to the next stage; on failure the chain stops, a message is shown and this
     * screen stays open.
     */
    private val mixVideoListener = object : SynthesisCallback {
        override fun onFailed() {
            showToast("视频合成失败")
        }

        // Builds one start offset per score, in milliseconds, by adding score + 1 for each earlier
        // entry. Scores [3, 5] give "0.0" then "4000.0".
        override fun onSuccess() {

            val scores = reciteResult.scores
            val timeList = arrayListOf<String>()
            var time = 0.0

            for (model in scores) {
                timeList.add((time * 1000).toString())
                time += model.toDouble() + 1
            }

            val imagePath = getOutputPath()
            val imageFile = File(imagePath)
            if (!imageFile.exists()) {
                imageFile.mkdirs()
            }
            videoLocalPath = imagePath + File.separator + "output.mp4"

            // The callback thread is not fixed here, so the audio-mix stage is started from the UI
            // thread.
            runOnUiThread {
                TimeFormatter.mixVideoAndAudio(
                    outputFilePath + "output.mp4",
                    getAudioPathList(), timeList, videoLocalPath,
                    mixAudioListener
                )
            }
        }
    }

    /**
     * Third stage. It renders videoLocalPath into finally/finally.mp4, and on failure shows the
     * same message and stays on this screen.
     */
    private val mixAudioListener = object : SynthesisCallback {
        override fun onFailed() {
            showToast("视频合成失败")
        }

        override fun onSuccess() {
            runOnUiThread {
                val destFile = File(getFinallyPath())
                if (!destFile.exists()) {
                    destFile.mkdirs()
                }

                TimeFormatter.mixFinalVideo(
                    64f,
                    videoLocalPath,
                    destFile.path + File.separator + "finally.mp4",
                    object : SynthesisCallback {
                        override fun onFailed() {
                            showToast("视频合成失败")
                        }

                        // Opens the result screen in non-record mode with the collected
                        // per-question results and finishes this activity, so back does not return
                        // to an already merged recite.
                        override fun onSuccess() {
                            Log.d(
                                "PictureReciteActivity",
                                "reciteResult:${reciteResult}"
                            )

                            ARouter.getInstance()
                                .build("/ui/PictureReciteResultActivity")
                                .withSerializable("pictureModel", pictureModel)
                                .withSerializable("recite_result_model", reciteResult)
                                .withString("videoLocalPath", videoLocalPath)
                                .withBoolean("is_from_record", false)
                                .withSerializable("record_result", pictureReciteResult)
                                .navigation(this@PictureReciteActivity)

                            finish()
                        }
                    })
            }
        }
    }

    /**
     * Every working folder sits under externalCacheDir/recite. If externalCacheDir is null,
     * StringBuilder.append writes the text "null" in its place.
     */
    companion object {
        fun getReciteRootPath(): String {
            return StringBuilder().append(MainApplication.instance.externalCacheDir?.path).append(
                File.separator
            ).append("recite").toString();
        }

        fun getClipPath(): String{
           return getReciteRootPath() + File.separator + "clip"
        }

        fun getOutputPath(): String{
            return getReciteRootPath() + File.separator + "output"
        }

        fun getVideoPath(): String{
            return getReciteRootPath() + File.separator + "video"
        }

        fun getPicturePath(): String{
            return getReciteRootPath() + File.separator + "picture"
        }

        fun getFinallyPath(): String{
            return getReciteRootPath() + File.separator + "finally"
        }

    }

    /**
     * Finishes directly without calling super, so back always just closes this screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Refreshes the saved-record query on every resume before forwarding the lifecycle event to
     * the active question view.
     */
    override fun onResume() {
        super.onResume()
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

    /**
     * Forwards the pause, then releases the shared MediaUtil player used for the prompt audio.
     */
    override fun onPause() {
        super.onPause()
        currentQuestionView?.onActivityPause()
        MediaUtil.releasePlayer()
    }

    override fun onStop() {
        super.onStop()
        currentQuestionView?.onActivityStop()
    }

    /**
     * Unregisters the EventBus subscription made in onCreate, then forwards destruction to the
     * question view.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        currentQuestionView?.onActivityDestroy()
    }

    /**
     * Results are read only when data is a QuestionResult; other data advances the question
     * without recording anything. Ids and result texts come from currentQuestion, not from qId,
     * and resultTexts is keyed by id, so a repeated id overwrites its text while the lists still
     * grow.
     */
    override fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?) {
        XLog.debug("PictureReciteActivity", "onQuestionFinished qid : ${qId}  qType: ${qType} start: $star  data: $data")
        if (data is QuestionResult) {
            reciteResult.audioPaths.add(data.audioPath)
            reciteResult.stars.add(data.star)
            reciteResult.resultTexts[currentQuestion.id] = data.resultText
            reciteResult.learnDurations.add(data.learnDuration)
            reciteResult.questionIds.add(currentQuestion.id)
            reciteResult.scores.add(data.score)
            reciteResult.opusIds.add(data.opusId)
        }
        showNextQuestion()
    }

    /**
     * This and the other callbacks below either do nothing, only log, or return fixed values (0,
     * -1, false, null or new empty objects), so question views get no effect from them on this
     * screen.
     */
    override fun onQuestionStart() {
    }

    override fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuring: Long,
        needChangeMagicStoneLottie: Boolean
    ) {
        XLog.debug("PictureReciteActivity", "showMagicStoneLottie")
    }

    override fun hasRecordOpus(recordOpusInterface: RecordOpusInterface) {
    }

    override fun uploadOpus(
        opusFile: File,
        videoDuration: String,
        starVal: Int,
        evaluateRequestId: String,
        uploadInterface: UploadOpusInterface?,
        externData: String?,
        errorCount: Int, hintCount: Int, score: Int, isNewRecord: Boolean

    ) {
    }

    override fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface) {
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

    override fun onQuestionStart(question: Question, session: Session) {
    }

    override fun setLastTempBackground(question: Question2, needAnim: Boolean) {
    }

    override fun setLastTempBackgroundV3(question: Question, needAnim: Boolean) {
    }

    override fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?) {
    }

    override fun getFileOpusId(): Int {
        return 0
    }

    override fun uploadFile(file: File?) {
    }

    override fun initViewGone(isGone: Boolean) {
    }

    override fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String): Boolean {
        return false
    }

    override fun back() {
    }

    override fun getCourseId(): Int {
        return 0
    }

    override fun getRecoveryMode(): Int {
        return 0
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

    override fun getCocosLoadState(type: Int): Int {
        return -1
    }

    override fun getNextQuestion(id: Int): Question2 {
        return Question2()
    }

    override fun getNextQuestionV3(id: Int): Question {
        return Question()
    }

    override fun setRootViewBg(drawable: Drawable) {
    }

    /**
     * Ignores resId and loads the next question's background instead. With 3 questions at position
     * 1 it loads questions[2]'s resourceKey; at the last position, or with an empty path, the
     * background stays as it is.
     */
    override fun setRootViewBg(resId: Int) {
        if (currentQuestionPosition < courseModel.questions.size - 1) {
            val resourceFilePath =
                ResourceManager.getResourceFile(courseModel.questions[currentQuestionPosition + 1].resourceKey)?.absolutePath
                    ?: ""
            if (resourceFilePath.isNotEmpty()) {
                reciteBg.setImageDrawable(FileUtils2.loadDrawable(this, resourceFilePath))
            }
        }
    }

    override fun setRootViewBgWithColor(color: Int) {
    }
}
