/*
 * Forwards learning actions to an ILearningRepo: uploading session and recitation reports,
 * querying recitation records, and controlling speech evaluation. Each method passes its arguments
 * straight to the repo. The picture-book calls add the current user id from AuthManager, while
 * report takes uid from its caller. Reports and queries come back as Observables for the caller to
 * subscribe to. Evaluation results instead reach the SpeechCallback given to startRecite.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import com.baijiahulian.maodou.learntools.repo.ILearningRepo
import io.reactivex.Observable
import java.io.File

class LearningViewModel(private val repo: ILearningRepo) : BaseViewModel() {

    /**
     * Unlike the picture-book methods below, the caller supplies uid here instead of it being read
     * from AuthManager.
     */
    fun report(sessionId: Int, uid: String,
               questionId: Int,
               qTypeId: Int,
               stoneVal: Int,
               voiceResult: String,
               voiceUrl: String,
               requestId: String,
               process: Int,
               learnDuration: Long): Observable<SessionReport> {
        return repo.report(sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, voiceUrl, requestId, process, learnDuration)
    }

    /**
     * pauseRecite, resumeRecite and stopRecite take no handle, so they rely on the repo keeping
     * the state of the evaluation begun here.
     */
    fun startRecite(content: String, params: EvalConfig, listener: SpeechCallback) {
        repo.startToEvaluate(content, params, listener)
    }

    fun pauseRecite() {
        repo.pauseEvaluate()
    }

    fun resumeRecite() {
        repo.resumeEvaluate()
    }

    fun stopRecite() {
        repo.stopEvaluate()
    }

    fun pictureReciteRecordQuery(picBookId: Int): Observable<PictureReciteResult> {
        // The user id is read on every call, so a change of login applies to the next query.
        return repo.pictureReciteRecordQuery(AuthManager.instance.userId, picBookId)
    }

    /**
     * The ids here are strings, unlike the Int ids of reciteReport, and the result type is Any.
     */
    fun readReport(sessionId: String, picBookId: String): Observable<Any> {
        return repo.readReport(AuthManager.instance.userId, sessionId, picBookId)
    }

    /**
     * The counts and the score travel as strings, and the recording file is forwarded as given
     * with the current user id put first.
     */
    fun reciteReport(sessionId: Int, picBookId: Int, file: File, opusDesc: String, wrongCnt: String, hintCnt: String,
                     score: String, process: String, requestId: String): Observable<PictureReciteResult> {
        return repo.reciteReport(AuthManager.instance.userId, sessionId, picBookId, file, opusDesc, wrongCnt, hintCnt, score, process, requestId)
    }
}
