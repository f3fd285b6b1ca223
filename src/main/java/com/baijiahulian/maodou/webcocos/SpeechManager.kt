/*
 * Turns JSON command strings into speech-evaluation sessions on one shared SpeechManager and
 * reports each outcome through the SpeechListener passed with the latest command. speech() either
 * stops the running session or starts a new one. startEvaluateAudio() builds a fresh evaluator and
 * callback. The callback's onResult streams partial scores only when they change, and its final
 * result and onEndOfSpeech both go to checkResult(), which computes the overall score and sends
 * the completed result. The fields are state shared between the command path and the SDK
 * callbacks, and reset() clears them after each completed session.
 */
package com.baijiahulian.maodou.webcocos

import android.media.MediaMetadataRetriever
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class SpeechManager {

    /**
     * Percentage of words scoring above 40, written only by checkResult and not cleared by reset,
     * so stopEvaluation may report the value left by an earlier session.
     */
    private var overall: Int = 0
    private var evaluator: SpeechEvaluator? = null // 语音评测
    private var evaluationListener: SpeechCallback? = null
    /**
     * Set only from an onResult with isLast true; checkResult needs it before it can report a
     * finished session.
     */
    private var lastEvaluateResult: EvaluatorResult? = null
    /**
     * Latest result with a word list, final or partial; used to detect score changes and as the
     * fallback in stopEvaluation.
     */
    private var realTimeEvaluateResult: EvaluatorResult? = null
    private var onEndOfSpeechCalled = false
    private var recordFile: File? = null
    private var speechTime: Long = 0
    private var courseId: Int = 0
    private var questionId: Int = 0
    private var speechListener: SpeechListener? = null
    /**
     * Start guard kept apart from the evaluator's own isEvaluating state; checked in
     * startEvaluateAudio and cleared by reset.
     */
    private var evaluating = AtomicBoolean(false)
    /**
     * Filled by onBeginOfSpeech and sent only with final results.
     */
    private var requestId: String = ""
    private var evaluateState = 1

    companion object {
        const val TAG = "SpeechManager"

        /**
         * Created on first access under a lock, giving a single instance that every caller shares.
         */
        val instance: SpeechManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SpeechManager() }
    }

    /**
     * Entry point for each command; the listener replaces the previous one, so later callbacks
     * from an older session also go to it.
     */
    fun speech(data: String, listener: SpeechListener) {
        XLog.d(TAG, "speech is called data:${data}")
        speechListener = listener
        val content = data
        val dataJson = JSONObject(content)
        // A stopSpeech key set to true wins over any start fields; false falls through to the
        // start check.
        if (dataJson.opt("stopSpeech") != null) { // 暂停录音
            val stopSpeech = dataJson.getBoolean("stopSpeech")
            XLog.d(TAG, "need to stop speech ${stopSpeech}")
            if (stopSpeech) { // 暂停录音
                stopEvaluation()
                return
            }
        }
        // All four keys must be present to start; otherwise the (0, false, true) bean used for
        // every failure path is sent at once.
        if (dataJson.opt("qAnswerText") != null && dataJson.opt("totalDuration") != null && dataJson.opt("questionId") != null && dataJson.opt("courseId") != null) { // 开始录音
            val qAnswerText = dataJson.optString("qAnswerText")
            val totalDuration = dataJson.optString("totalDuration")
            // A non-numeric totalDuration throws NumberFormatException out of speech, as malformed
            // JSON does at the JSONObject constructor.
            val iTotalDuration = totalDuration.toDouble()
            questionId = dataJson.optInt("questionId")
            courseId = dataJson.optInt("courseId")
            val qTypeId = dataJson.optInt("qTypeId")
            // This local shadows the field of the same name; startEvaluateAudio stores it into the
            // field.
            val evaluateState = dataJson.optInt("evaluateState")
            // speechTime names the file in the path sent with final results, while the local
            // recording file below is named with 0 in that position.
            speechTime = System.currentTimeMillis()
            val userInfo = AuthManager.instance.userInfo ?: UserInfo()
            val audioDir = AudioPathBuilder.audioDir(courseId, questionId, userInfo.userId)
            recordFile = File(audioDir, AudioPathBuilder.fileName(courseId, questionId, 0))
            if (recordFile != null) {
                startEvaluateAudio(qAnswerText, iTotalDuration, recordFile!!, courseId, questionId, qTypeId, evaluateState)
            } else {
                XLog.d(TAG, "本地创建音频文件失败")
                speechFeedback(VoiceBackResultBean(0, false, true))
            }
        } else {
            speechFeedback(VoiceBackResultBean(0, false, true))
        }
    }

    private fun reset() {
        XLog.d(TAG, "RESET")
        evaluating.set(false)
        onEndOfSpeechCalled = false
        realTimeEvaluateResult = null
        lastEvaluateResult = null
    }

    /**
     * Stops the evaluator and reports whatever has arrived so far, without calling reset.
     */
    private fun stopEvaluation() {
        XLog.d(TAG, "stopEvaluation ${isEvaluating()}" + "  e : ${evaluator}" + " courseId : ${courseId}  questionId : ${questionId}")
        evaluator?.stopEvaluating()
        val duration = getSecondLengthForWav(recordFile?.absolutePath)
        val userInfo = AuthManager.instance.userInfo ?: UserInfo()
        val path = AudioPathBuilder.audioDirectory(courseId, questionId, userInfo.userId) + File.separator +
                AudioPathBuilder.fileName(courseId, questionId, speechTime)
        // Prefers the final result, then the latest partial one; with neither, it reports failure.
        if (lastEvaluateResult != null) {
            speechFeedback(VoiceBackResultBean(duration, true, true, lastEvaluateResult!!.wordInfos, overall, recordFile?.absolutePath
                    ?: "", lastEvaluateResult?.url ?: "", path, lastEvaluateResult?.url.toString(), requestId))
        } else if (realTimeEvaluateResult != null) {
            speechFeedback(VoiceBackResultBean(duration, true, true, realTimeEvaluateResult!!.wordInfos, overall, recordFile?.absolutePath
                    ?: "", realTimeEvaluateResult?.url ?: "", path, realTimeEvaluateResult?.url.toString(), requestId))
        } else {
            speechFeedback(VoiceBackResultBean(0, false, true))
        }
    }

    private fun isEvaluating(): Boolean {
        return evaluator?.isEvaluating ?: false
    }

    private fun prepareEvaluator(audioFile: File?) {
        evaluator = SpeechFacade.createEvaluator(
                EvalConfig.builder()
                        .setTolerableSilenceInSecond(1.0)
                        .setDetectReadingCompleted(false)
                        .setQuestionType(1)
                        .setLang(13)
                        .setReferenceText(audioFile?.absolutePath)
                        .setEnableSaveAudio(true)
                        .setMusicMixed(true)
                        .setDetectLongPause(true)
                        .setThreshold(5.0)
                        .setNeedDemixedAudio(true)
                        .build()
        )
    }

    /**
     * 开始录音评测
     *
     * @param content     识别的文本
     * @param duringTime  音频时长
     * @param audioFile   音频文件
     * @param courseId    课程id
     * @param questionId  试题id
     * @param questionType 题目类型
     */
    private fun startEvaluateAudio(content: String, duringTime: Double, audioFile: File, courseId: Int, questionId: Int, questionType: Int, evaluateState: Int) {
        XLog.d(TAG, "startToEvaluate content $content  during: ${duringTime} audioFile:${audioFile.absolutePath}")
        // compareAndSet fails only when a session is already flagged. Even then it returns only if
        // the evaluator also reports evaluating, so a flag left true after an error does not block
        // a new start.
        if (!evaluating.compareAndSet(false, true) && isEvaluating()) {
            XLog.d(TAG, "already evaluate")
            return
        }
        // reset clears the flag and old results, so the flag is set again right after.
        reset()
        evaluating.set(true)
        this.evaluateState = evaluateState
        // A new evaluator is built for every session and replaces the previous one.
        prepareEvaluator(audioFile)
        evaluationListener = object : SpeechCallback {

            override fun onBeginOfSpeech(requsetId: String) {
                XLog.d(TAG, "onBeginOfSpeech:")
                // Kept for the final feedback built in checkResult and stopEvaluation.
                requestId = requsetId
            }

            override fun onVolumeChanged(i: Int, data: ByteArray) {
                XLog.d(TAG, "onVolumeChanged:")
            }

            override fun onEndOfSpeech() {
                XLog.d(TAG, "onEndOfSpeech:")
                onEndOfSpeechCalled = true
                // onEndOfSpeech and the last onResult can arrive in either order; each calls
                // checkResult, and only the second one finds both conditions met.
                checkResult(courseId, questionId, questionType)
            }

            override fun onResult(result: EvaluatorResult, isLast: Boolean) {
                XLog.d(TAG, "onResult: isLast $isLast 评测结果 $result   ")
                // Results without words are dropped and not stored, so they never count as the
                // final result.
                if (result.wordInfos == null) {
                    XLog.d(TAG, "result.wordInfo == null 这次结果return")
                    return
                }
                var needNotify = false
                // Stops at the first word whose pronunciationScore differs from the previous
                // result, or that has no counterpart there. Example: previous scores [80, 60] and
                // new [80, 65] notify at index 1. A shorter result with an equal prefix does not
                // notify.
                result.wordInfos.forEachIndexed { i, wordInfosItem ->
                    if (needNotify) {
                        return@forEachIndexed
                    }
                    if (realTimeEvaluateResult != null) {
                        if (i < realTimeEvaluateResult!!.wordInfos.size) {
                            if (realTimeEvaluateResult!!.wordInfos[i]?.baseInfo?.pronunciationScore != wordInfosItem?.baseInfo?.pronunciationScore) {
                                needNotify = true
                            }
                        } else {
                            XLog.d(TAG, "上次和这次返回数据长度不一样")
                            needNotify = true
                        }
                    } else {
                        needNotify = true
                    }
                }
                // Stored even when unchanged, so the next comparison is always against the latest
                // result.
                realTimeEvaluateResult = result
                if (isLast) {
                    XLog.d(TAG, "isLast == true  onEndOfSpeechCalled:$onEndOfSpeechCalled")
                    lastEvaluateResult = result
                    checkResult(courseId, questionId, questionType)
                } else {
                    XLog.d(TAG, "needNotify == true")
                    if (needNotify) {
                        // Partial results go out only when a score changed, with zero duration and
                        // no overall score.
                        speechFeedback(VoiceBackResultBean(0, true, false, result.wordInfos, recorderLocalPath = audioFile.absolutePath))
                    }
                }
            }

            override fun onError(error: SpeechException) {
                XLog.d(TAG, "onError:${error.message}")
                // Errors send the failure bean with the local path; session state is left as it
                // is.
                speechFeedback(VoiceBackResultBean(0, false, true, recorderLocalPath = audioFile.absolutePath))
            }

        }
        val audioParentDir = audioFile.parentFile
        // Creates the directory for the saved recording before evaluation starts, since saving
        // audio is enabled in the config.
        if (audioParentDir == null || !audioParentDir.exists()) {
            XLog.d(TAG, "评测前创建音频文件夹")
            audioFile.parentFile?.mkdirs()
        }
        // A status of 0 means evaluation started; a null status from a missing evaluator or any
        // other code sends the failure bean.
        val status = evaluator?.evaluate(content, duringTime, evaluationListener!!)
        if (status != null && status == 0) {
            XLog.d(TAG, "startEvaluateAudio:开始音频流评测 ")
            XLog.d(TAG, "startEvaluateAudio: mAudioFilePath" + audioFile.path)
        } else {
            XLog.e(TAG, "startEvaluateAudio: 识别失败,错误码：$status")
            speechFeedback(VoiceBackResultBean(0, false, true, recorderLocalPath = audioFile.absolutePath))
        }
    }

    private fun speechFeedback(model: VoiceBackResultBean) {
        XLog.d(TAG, "scoreFeedback is called model:${model}")
        speechListener?.finished(model)
    }

    /**
     * Synchronized so that the two callbacks that finish a session cannot report it concurrently
     * on this instance.
     */
    @Synchronized
    private fun checkResult(courseId: Int, questionId: Int, questionType: Int) {
        XLog.d(TAG, "checkResult is called")
        if (onEndOfSpeechCalled) {
            if (lastEvaluateResult == null) {
                XLog.d(TAG, "onEndOfSpeech回调，但评测结果未返回")
            } else {
                val scoreLevelSb = doubleArrayOf(40.0, 70.0) //评测的分数段
                XLog.d(TAG, "onEndOfSpeech回调，评测结果返回")
                var score = 0;
                lastEvaluateResult!!.wordInfos.forEach {
                    // Strictly greater than 40, so a word scoring exactly 40 does not count.
                    if (it.baseInfo.pronunciationScore > scoreLevelSb[0]) {
                        score++
                    }
                }
                if (lastEvaluateResult!!.wordInfos.isNotEmpty()) {
                    // Example: 3 of 5 words above 40 gives 3 * 100.0 / 5 = 60. An empty word list
                    // leaves overall at its previous value.
                    overall = (score * 100.0 / lastEvaluateResult!!.wordInfos.size).toInt()
                }
                val duration = getSecondLengthForWav(recordFile?.absolutePath)
                val userInfo = AuthManager.instance.userInfo ?: UserInfo()
                val path = AudioPathBuilder.audioDirectory(courseId, questionId, userInfo.userId) + File.separator +
                        AudioPathBuilder.fileName(courseId, questionId, speechTime)
                try {
                    speechFeedback(VoiceBackResultBean(duration, true, true, lastEvaluateResult!!.wordInfos, overall, recordFile?.absolutePath
                            ?: "", lastEvaluateResult?.url ?: "", path, lastEvaluateResult?.url.toString(), requestId))
                } catch (e: Exception) {
                    // An exception thrown by the listener while it handles the result is caught
                    // here; a failure bean is sent and the session is reset.
                    XLog.d(TAG, "speech fackback error : ${e.stackTraceToString()}")
                    speechFeedback(VoiceBackResultBean(0, false, true))
                    reset()
                    return
                }
                XLog.d(TAG, "evaluateState $evaluateState")
                reset()
            }
        } else {
            //SDK回调中未调用onEndOfSpeech回调
            if (lastEvaluateResult == null) {
                XLog.d(TAG, "onEndOfSpeech未调，但评测结果未返回")
            } else {
                XLog.d(TAG, "onEndOfSpeech未调，评测结果返回")
            }
        }
    }

    /**
     * A null or empty path gives 0. Any failure, including a missing duration hitting the !!
     * operator, is caught and also gives 0. The retriever is always released.
     */
    fun getSecondLengthForWav(wavFilePath: String?): Long {
        return if (wavFilePath == null || wavFilePath.isEmpty()) {
            0
        } else {
            val metaRetriever = MediaMetadataRetriever()
            try {
                metaRetriever.setDataSource(wavFilePath)
                // METADATA_KEY_DURATION is in milliseconds, so this is milliseconds, not seconds. It
                // is 0 if the file cannot be read or has no duration.
                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
            } catch (e: Exception) {
                0L
            } finally {
                metaRetriever.release()
            }
        }
    }

    /**
     * The only output channel; finished receives partial updates, final results and failures
     * alike.
     */
    interface SpeechListener {
        fun finished(model: VoiceBackResultBean)
    }

}
