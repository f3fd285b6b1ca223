/*
 * Runs one speech-evaluation session at a time, for either a native caller or a WebView page. Each
 * request names an answer text, a duration, a question and a course, and it builds a WAV path from
 * the course and question ids. It then creates an evaluator through SpeechFacade and starts it
 * with a callback. The callback keeps the latest partial result, and checkResult sends a final
 * VoiceBackResultBean only once onEndOfSpeech has fired and a last result has arrived. All state
 * lives in one lazily created instance, so a new request overwrites the file, listener and result
 * fields of the previous one.
 */
package com.ixtavan.maodou.extern_course.speech

import android.webkit.WebView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechException
import com.ixtavan.lib.speech.SpeechConstants
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.f.EvaluatorResult
import com.ixtavan.maodou.extern_course.media.MediaDirs
import com.ixtavan.maodou.extern_course.utils.AudioUtils
import com.google.gson.Gson
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class SpeechManager {
    companion object {
        /**
         * Created once under a lock, so every caller shares the session fields below.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            return@lazy SpeechManager()
        }
    }

    /**
     * Holds the overall score of the most recently delivered result.
     */
    private var overall: Int = 0
    private var evaluator: SpeechEvaluator? = null
    private var evaluationListener: SpeechCallback? = null
    private var realTimeEvaluateResult: EvaluatorResult? = null //实时评测的最新结果
    private var lastEvaluateResult: EvaluatorResult? = null // 最终返回的评测结果
    private var onEndOfSpeechCalled = false
    /**
     * startEvaluateAudio reads this together with the evaluator's own running state to decide
     * whether a new start is refused.
     */
    private val evaluating = AtomicBoolean(false)//false标识评测没有开始过，true标识开始过评测

    /**
     * Filled by onBeginOfSpeech and cleared after feedback reaches the WebView, so an error before
     * the session begins reports an empty id.
     */
    private var requestId = "" //SDK本次会话ID

    private var recordFile: File? = null //录音文件
    private var speechWebView: WeakReference<out WebView>? = null//监听语音测评 调用webView evaluateJavascript回调语音测评结果
    private var mSpeechListener: WeakReference<SpeechListener>? = null //监听语音测评  内部提供SpeechListener回调语音测评结果

    /**
     * Native entry point. Only a weak reference to the listener is kept, and while it is alive
     * every result goes to it. For example, courseId 7 and questionId 3 give 7_3.wav in the audio
     * directory.
     */
    fun speech(qAnswerText: String, totalDuration: Double, questionId: Int, courseId: Int, language: Int, speechListener: SpeechListener) {
        XLog.debug("SpeechManager", "speech is called qAnswerText:$qAnswerText  totalDuration:$totalDuration  questionId:$questionId  courseId:$courseId")
        this.mSpeechListener = WeakReference(speechListener)
        recordFile = File(MediaDirs.audioDir(), "${courseId}_${questionId}.wav")
        recordFile?.let {
            startEvaluateAudio(qAnswerText, totalDuration, it, language)
        } ?: run {
            XLog.debug("SpeechManager", "本地创建音频文件失败")
            speechFeedback(VoiceBackResultBean(success = false, errorCode = true, requestId = requestId), speechWebView)
        }
    }

    /**
     * Clears only the flags and results that checkResult waits on. requestId, recordFile and both
     * listener references are left as they are.
     */
    private fun reset() {
        evaluating.set(false)
        onEndOfSpeechCalled = false
        lastEvaluateResult = null
        realTimeEvaluateResult = null
    }

    /**
     * Web entry point that takes a JSON object. A true stopSpeech ends the session and ignores
     * every other key. Otherwise qAnswerText, totalDuration, questionId and courseId must all be
     * present, or an error bean is sent. language is optional and defaults to 0. totalDuration is
     * read as a string and parsed, so "12.5" becomes 12.5.
     */
    fun speech(data: String, speechWebView: WeakReference<out WebView>) {
        XLog.debug("SpeechManager", "speech is called data:$data")
        this.speechWebView = speechWebView
        val json = JSONObject(data)
        if (json.opt("stopSpeech") != null) {
            val stopSpeech = json.getBoolean("stopSpeech")
            XLog.debug("SpeechManager", "need to stop speech $stopSpeech")
            if (stopSpeech) {
                stopEvaluation()
                return
            }
        }

        if (json.opt("qAnswerText") != null && json.opt("totalDuration") != null && json.opt("questionId") != null && json.opt("courseId") != null) {
            val qAnswerText = json.optString("qAnswerText")
            val totalDuration = json.optString("totalDuration").toDouble()
            val questionId = json.optInt("questionId")
            val courseId = json.optInt("courseId")
            val language = json.optInt("language")
            recordFile = File(MediaDirs.audioDir(), "${courseId}_${questionId}.wav")
            recordFile?.let {
                startEvaluateAudio(qAnswerText, totalDuration, it, language)
            } ?: run {
                XLog.debug("SpeechManager", "本地创建音频文件失败")
                speechFeedback(VoiceBackResultBean(success = false, errorCode = true, requestId = requestId), speechWebView)
            }
        } else {
            speechFeedback(VoiceBackResultBean(success = false, errorCode = true, requestId = requestId), speechWebView)
        }
    }

    /**
     * Stops the SDK session and clears the result flags without sending any feedback to the
     * listener or page.
     */
    fun stopEvaluation() {
        XLog.debug("SpeechManager", "stopEvaluation ${isEvaluating()}  e : $evaluator")
        evaluator?.stopEvaluating()
        reset()
    }

    private fun isEvaluating(): Boolean {
        return evaluator?.isEvaluating() ?: false
    }

    /**
     * Per the inline comments, language 1 selects SDK code 13 and any other value selects 0.
     * Requesting real-time results is what produces the repeated onResult calls handled below.
     */
    private fun prepareEvaluator(audioFile: File?, language: Int) {
        evaluator = SpeechFacade.createEvaluator(
            EvalConfig.builder()
                .setQuestionType(SpeechConstants.QUESTION_TYPE_PRIMARY)// 单句和段落评测
                .setLang(if (language == 1) 13 else 0) //13.自动识别语言   0.中文
                .setReferenceText(audioFile?.absolutePath)// 录音保存的路径
                .setEnableSaveAudio(true)
                .setRequireRealTimeResult(true)
                .build()
        )
    }

    private fun startEvaluateAudio(evaText: String, duringTime: Double, audioFile: File, language: Int) {
        XLog.debug("SpeechManager", "startToEvaluate content $evaText  during: $duringTime audioFile:${audioFile.absolutePath} language : $language")
        // A start goes ahead if no session was ever started, or if one was started but the
        // evaluator no longer reports itself running. Only a session that is still running is
        // refused.
        if (evaluating.compareAndSet(false, true) || !isEvaluating()) {
            // reset clears the evaluating flag, so the next line sets it again.
            reset()
            evaluating.set(true)
            prepareEvaluator(audioFile, language)
            //evaText: 原文  duringTime: 音频时长  audioFile: 音频存储路径
            evaluationListener = object : SpeechCallback {
                override fun onBeginOfSpeech(requsetId: String) {
                    XLog.debug("SpeechManager", "onBeginOfSpeech:")
                    requestId = requsetId
                }

                override fun onVolumeChanged(volume: Int, data: ByteArray) {
                    XLog.debug("SpeechManager", "onVolumeChanged:")
                }

                override fun onEndOfSpeech() {
                    XLog.debug("SpeechManager", "onEndOfSpeech:")
                    onEndOfSpeechCalled = true
                    checkResult()
                }

                override fun onResult(result: EvaluatorResult, isLast: Boolean) {
                    XLog.debug("SpeechManager", "onResult: isLast $isLast 评测结果 $result   ")
                    // A result without word data is dropped entirely, even when it is the last
                    // one, and checkResult then keeps waiting.
                    if (result.wordInfos == null) {
                        XLog.debug("SpeechManager", "result.wordInfo == null 这次结果return")
                        return
                    }
                    var needNotify: Boolean

                    //判断本次结果与上次结果是否有变化
                    needNotify = false
                    // Sets needNotify at the first word whose pronunciation score differs from the
                    // previous result, or when this result has more words. For example, 3 words
                    // after a result of 2 words sets it at index 2.
                    for ((index, wordInfo) in result.wordInfos!!.withIndex()) {
                        if (realTimeEvaluateResult == null) {
                            needNotify = true
                        } else if (index >= realTimeEvaluateResult!!.wordInfos.size) {
                            XLog.debug("SpeechManager", "上次和这次返回数据长度不一样")
                            needNotify = true
                        } else {
                            val lastWordInfo = realTimeEvaluateResult!!.wordInfos[index]
                            if (lastWordInfo?.baseInfo?.getPronunciationScore() != wordInfo?.baseInfo?.getPronunciationScore()) {
                                needNotify = true
                            }
                        }
                        if (needNotify) {
                            break
                        }
                    }
                    // Stored whatever the comparison found, so the next call compares against this
                    // result.
                    realTimeEvaluateResult = result // 记录上一次返回的评测结果
                    //onEndofSpeech调用后  notify结果
                    if (isLast == true) {
                        XLog.debug("SpeechManager", "isLast == true  onEndOfSpeechCalled:$onEndOfSpeechCalled")
                        lastEvaluateResult = result
                        checkResult()
                    } else {
                        XLog.debug("SpeechManager", "needNotify == true")
                    }
                }

                // An error reports failure with the audio path but does not call reset. The
                // evaluating flag stays set until the evaluator stops or stopEvaluation runs.
                override fun onError(e: SpeechException) {
                    XLog.debug("SpeechManager", "onError:${e.message}")
                    speechFeedback(VoiceBackResultBean(success = false, errorCode = true, audioFile = audioFile.absolutePath, requestId = requestId), speechWebView)
                }
            }
            // The parent folder is created before evaluating because saving audio is enabled and
            // the recording goes into that folder.
            if (audioFile.parentFile?.exists() != true) {
                XLog.debug("SpeechManager", "评测前创建音频文件夹")
                audioFile.parentFile?.mkdirs()
            }
            // A return of 0 means the evaluation started. Any other code, or null when there is no
            // evaluator, sends a failure bean.
            val errorCode = evaluator?.evaluate(evaText, duringTime, evaluationListener!!)

            //调用音频流评测的接口
            if (errorCode == 0) {
                XLog.debug("SpeechManager", "startEvaluateAudio:开始音频流评测 ")
                XLog.debug("SpeechManager", "startEvaluateAudio: mAudioFilePath" + audioFile.path)
            } else {
                XLog.error("SpeechManager", "startEvaluateAudio: 识别失败,错误码：$errorCode")
                speechFeedback(VoiceBackResultBean(success = false, errorCode = true, audioFile = audioFile.absolutePath, requestId = requestId), speechWebView)
            }
        } else {
            XLog.debug("SpeechManager", "already evaluate")
        }
    }


    /**
     * A live native listener receives the bean and returns early, before requestId is cleared.
     * Otherwise the bean is serialised with Gson and passed to window.callbackMap.speech as a JSON
     * string.
     */
    fun speechFeedback(model: VoiceBackResultBean, speechWebView: WeakReference<out WebView>?) {
        XLog.debug("SpeechManager", "scoreFeedback is called model:$model")
        mSpeechListener?.get()?.let {
            it.onSpeechCallback(model)
            return
        }
        speechWebView?.get()?.let {
            it.evaluateJavascript("window.callbackMap.speech(JSON.stringify(" + Gson().toJson(model) + "))", null)
        }
        requestId = ""
    }

    /**
     * Called from both onEndOfSpeech and the last onResult, and whichever arrives second sends the
     * result. For example, if the last result comes first, that call only logs, and the later
     * onEndOfSpeech call delivers it. The duration is taken from the recorded WAV, score is the
     * overall value, and both url and data carry the result URL.
     */
    fun checkResult() {
        XLog.debug("SpeechManager", "checkResult is called")
        if (onEndOfSpeechCalled) {//onEndOfSpeech回调已经调用了，此时SDK输入结束声音，只有等待评测结果返回
            if (lastEvaluateResult == null) {
                XLog.debug("SpeechManager", "onEndOfSpeech回调，但评测结果未返回")
            } else {
                val levels = listOf(40.0, 70.0)
                XLog.debug("SpeechManager", "onEndOfSpeech回调，评测结果返回")
                overall = lastEvaluateResult!!.overall
                speechFeedback(VoiceBackResultBean(AudioUtils.getSecondLengthForWav(recordFile?.absolutePath), true, true, wordInfo = lastEvaluateResult!!.wordInfos, score = overall, audioFile = recordFile?.absolutePath
                        ?: "", url = lastEvaluateResult?.url ?: "", data = lastEvaluateResult?.url ?: "", requestId = requestId), speechWebView)
                //重置状态
                reset()
            }
        } else {
            if (lastEvaluateResult == null) {
                XLog.debug("SpeechManager", "onEndOfSpeech未调，但评测结果未返回")
            } else {
                XLog.debug("SpeechManager", "onEndOfSpeech未调，评测结果返回")
            }
        }
    }

    /**
     * Receives both success and failure beans when the caller uses the native entry point.
     */
    interface SpeechListener {
        fun onSpeechCallback(backResult: VoiceBackResultBean)
    }
}
