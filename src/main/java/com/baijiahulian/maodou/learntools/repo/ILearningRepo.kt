/*
 * Declares what the learning screens need from data and speech: the answer and reading reports,
 * the recite record, and one speech evaluation driven in steps. An evaluation's results arrive
 * only through the SpeechCallback given to startToEvaluate. Pause, resume and stop take no handle,
 * so they act on evaluation state the implementation keeps.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.learntools.model.PictureReciteResult
import io.reactivex.Observable
import java.io.File

interface ILearningRepo {
    fun report(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
               voiceUrl: String, requestId: String, score: Int, learnDuration: Long): Observable<SessionReport>
    fun startToEvaluate(content: String, params: EvalConfig, listener: SpeechCallback)
    fun pauseEvaluate()
    fun resumeEvaluate()
    fun stopEvaluate()
    /**
     * Returns the record already unwrapped, where PictureApi's matching call wraps it in
     * HttpResponse.
     */
    fun pictureReciteRecordQuery(uid: String, picBookId: Int): Observable<PictureReciteResult>
    fun readReport(uid: String, sessionId: String, picBookId: String): Observable<Any>
    /**
     * The counts, score and process go as Strings here, unlike the Int score of report.
     */
    fun reciteReport(uid: String, sessionId: Int, picBookId: Int, file: File, opusDesc: String, wrongCnt: String,
                     hintCnt: String, score: String, process: String, requestId: String): Observable<PictureReciteResult>
}
