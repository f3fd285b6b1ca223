/*
 * Sends learning and picture-book results to the backend and runs a speech evaluator for spoken
 * answers. Two Retrofit services are built lazily; most calls pass their responses through
 * ApiTransformer, but readReport returns the raw observable. The evaluator is shared state:
 * startToEvaluate creates it, and pause, resume and stop act on it afterwards, doing nothing if no
 * evaluation has started.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RequestBodyUtil
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.lib.speech.SpeechEvaluator
import com.ixtavan.lib.speech.SpeechFacade
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.baijiahulian.maodou.data.api.CourseApi
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.learntools.model.PictureApi
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody

class LearningRepo : ILearningRepo {

    companion object {
        /**
         * Built on first access, but the constructor is public, so other instances can exist, each
         * with its own evaluator.
         */
        val INSTANCE by lazy { LearningRepo() }
    }

    /**
     * Neither service is created until a call first needs it.
     */
    private val picApi by lazy { RetrofitClient.instance.createService(PictureApi::class.java) }
    private val courseApi by lazy { RetrofitClient.instance.createService(CourseApi::class.java) }
    /**
     * Holds the evaluator from the latest startToEvaluate call and stays null until that call.
     */
    private var evaluator: SpeechEvaluator? = null

    override fun report(
        sessionId: Int,
        uid: String,
        questionId: Int,
        qTypeId: Int,
        stoneVal: Int,
        voiceResult: String,
        voiceUrl: String,
        requestId: String,
        score: Int,
        learnDuration: Long
    ): Observable<SessionReport> {
        // Passes every field through in the same order and adds ApiTransformer to the result.
        return courseApi.reportSession(
            sessionId,
            uid,
            questionId,
            qTypeId,
            stoneVal,
            voiceResult,
            voiceUrl,
            requestId,
            score,
            learnDuration
        ).compose(ApiTransformer())
    }

    override fun startToEvaluate(content: String, params: EvalConfig, listener: SpeechCallback) {
        // Each call replaces the stored evaluator, so later pause, resume or stop calls reach only
        // the newest one.
        this.evaluator = SpeechFacade.createEvaluator(params)
        evaluator?.evaluate(content, 0.0, listener)
    }

    /**
     * Nothing happens here if startToEvaluate was never called.
     */
    override fun pauseEvaluate() {
        evaluator?.pauseRecording()
    }

    override fun resumeEvaluate() {
        evaluator?.resumeRecording()
    }

    override fun stopEvaluate() {
        evaluator?.stopEvaluating()
    }

    override fun pictureReciteRecordQuery(uid: String, picBookId: Int): Observable<PictureReciteResult> {
        return picApi.pictureReciteRecordQuery(uid, picBookId).compose(ApiTransformer())
    }

    override fun readReport(uid: String, sessionId: String, picBookId: String): Observable<Any> {
        // Unlike the other calls, this one gets no ApiTransformer, so callers receive the raw
        // response type.
        return picApi.readReport(uid, sessionId, picBookId)
    }

    override fun reciteReport(
        uid: String,
        sessionId: Int,
        picBookId: Int,
        file: File,
        opusDesc: String,
        wrongCnt: String,
        hintCnt: String,
        score: String,
        process: String,
        requestId: String
    ): Observable<PictureReciteResult> {
        val requestFile = MultipartBody.create(MediaType.parse("multipart/form-data"), file)
        // The upload part is named "file" and keeps the local file's name.
        val part = MultipartBody.Part.createFormData("file", file.name, requestFile)

        // The integer ids become strings so that all fields go out as text request bodies.
        val fieldMap = mapOf(
            "uid" to uid,
            "sessionId" to sessionId.toString(),
            "picBookId" to picBookId.toString(),
            "opusDesc" to opusDesc,
            "wrongCnt" to wrongCnt,
            "hintCnt" to hintCnt,
            "score" to score,
            "process" to process,
            "requestId" to requestId
        )
        return picApi.wonderfulWorkUpload(RequestBodyUtil.toRequestBodies(fieldMap), part)
            .compose(ApiTransformer())
    }
}
