/*
 * Defines the callback contract a question screen uses to reach its host: leaving the page,
 * permission requests, recording uploads and lookups, background and reward-animation changes,
 * result reporting and fetching the next question. Several calls come in pairs for two question
 * models, Question2 and the v3 Question with its Session, so a host serving both has to implement
 * each variant. Results that are not returned directly come back through the LoopOpusInterface,
 * UploadOpusInterface and RecordOpusInterface callbacks passed in.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.baijiahulian.maodou.course.data.Question2
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.course.v3.Session
import java.io.File

interface QuestionListener {
    fun back()
    fun getCocosLoadState(type: Int): Int
    fun getCourseId() :Int
    fun getFileOpusId() :Int
    /**
     * The outcome for requestId is delivered through loopOpusInterface, not a return value.
     */
    fun loopOpus(requestId:String,loopOpusInterface: LoopOpusInterface)
    /**
     * 问题是否全部展示，页面做响应
     */
    fun initViewGone(isGone:Boolean)
    fun requestPermissionForQuestion(qType: Int, questionId: Int, permission: String):Boolean
    fun uploadFile(file: File?)
    /**
     * Defaults declared here apply to calls made through this interface, and an override cannot
     * restate them. externData may be null, and uploadInterface is nullable too.
     */
    fun uploadOpus(
        opusFile: File,
        videoDuration:String,
        starVal: Int,
        evaluateRequestId: String,//录音评价对象
        uploadInterface: UploadOpusInterface?,
        externData: String? = "",
        errorCount: Int,
        hintCount: Int,
        score: Int,
        isNewRecord: Boolean
    )

    fun hasRecordOpus(recordOpusInterface: RecordOpusInterface)

    /**
     * 回答完最后一道题目的时候调用
     * [qId] 当前题目id
     * [qType] 题目类型
     * [star] 星星数量
     * [data] 产生的数据
     */
    fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?)

    /**
     *开始答题
     */
    fun onQuestionStart()

    /**
     * Overload for the v3 model, receiving the question and its Session.
     */
    fun onQuestionStart(question: Question,session: Session)

    fun setRootViewBg(resId: Int)
    fun setRootViewBg(drawable: Drawable)

    fun setLastTempBackground(question: Question2, needAnim: Boolean)

    fun setLastTempBackgroundV3(question: Question, needAnim: Boolean)

    /**
     * [voiceResult] 将结果传递过去
     * [voiceUrl] 将音频链接传递过去
     * [learnDuration] 题目学习时长
     */
    fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int = 0,
        learnDuration: Long,
        needChangeMagicStoneLottie: Boolean = false//宝石轻动画背景,默认false
    )

    /**
     * [voiceResult] 将结果传递过去
     * [voiceUrl] 将音频链接传递过去
     * [learnDuration] 题目学习时长
     * [needShowMagicStoneLottie] 是否需要播放出完宝石的动画，默认true
     * [needChangeMagicStoneLottie] 宝石轻动画背景,默认false
     */
    fun showMagicStoneLottie(
        selectErrorNumber: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int = 0,
        learnDuration: Long,
        needChangeMagicStoneLottie: Boolean = false,//宝石轻动画背景,默认false
        needShowMagicStoneLottie: Boolean = true//是否需要播放出完宝石的动画，默认true
    )

    fun setRootViewBgWithColor(color: Int)
    /**
     * When learnDuration is omitted it is reported as -1.
     */
    fun questionReport(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        xmlTojsonResult: String,
        audioFileName: String,
        requestId: String,
        score: Int,
        learnDuration: Long = -1
    )

    fun getRecoveryMode():Int

    fun getMagicNumPosition():MutableList<Int>?

    fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?)

    /**
     * Question2 counterpart of getNextQuestionV3, keyed by id.
     */
    fun getNextQuestion(id: Int): Question2

    fun getNextQuestionV3(id: Int): Question
}
