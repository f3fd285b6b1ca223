/*
 * Connects course screens to the course-data repository. Each method forwards its arguments and
 * returns whatever the repository returns, without subscribing to it or transforming it. Most
 * methods take the user id from the caller. getOpusId, getStudyReportId and getPopTransfer instead
 * read it from AuthManager when called, so their results follow whoever is signed in at that
 * moment.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.camera.viewmodel.BaseCameraViewModel
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.ReportContentModel
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import io.reactivex.Observable
import java.io.File

open class CourseDataViewModel(private val courseDataRepo: ICourseDataRepo) : BaseCameraViewModel() {

    fun getVodAuth(aliVideoId: String): Observable<VodResponse> {
        return courseDataRepo.getVodAuth(aliVideoId)
    }

    /**
     * Forwards one question's answer data for a session in the exact positional order the
     * repository expects. Swapping two Int arguments here would compile but send the wrong values.
     */
    fun report(sessionId: Int,
               uid: String, questionId: Int, qTypeId: Int,
               stoneVal: Int, voiceResult: String,
               voiceUrl: String, requestId: String, score: Int, learnDuration: Long): Observable<SessionReport> {
        return courseDataRepo.report(
                sessionId, uid, questionId, qTypeId,
                stoneVal, voiceResult, voiceUrl, requestId, score, learnDuration
        )
    }

    /**
     * Fetches the session outcome for the given user, passing sessionId, sessionTypeId and uid
     * through unchanged.
     */
    fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult> {
        return courseDataRepo.result(
                sessionId, sessionTypeId, uid
        )
    }

    fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>> {

        return courseDataRepo.learnReport(
                courseId, uid
        )
    }

    fun coupon(uid: String): Observable<HttpResponse<Nothing>> {
        return courseDataRepo.coupon(uid)
    }


    /**
     * Checks for existing work using the caller-supplied uid, course and session, in that order.
     */
    fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> {
        return courseDataRepo.hasOpus(
                uid, courseId, sessionId
        )
    }

    /**
     * Uploads a recorded file with its question, star value, duration string and evaluation
     * request id. The arguments are passed straight through in the same order.
     */
    fun uploadOpus(uid: String, courseId: Int, sessionId: Int, questionId: Int,
                   starVal: Int, file: File, fileDuration: String,
                   evaluateRequestId: String): Observable<UploadOpusResult> {
        return courseDataRepo.uploadOpus(uid, courseId, sessionId, questionId,
                starVal, file, fileDuration, evaluateRequestId)
    }

    fun upload(
            dir: String,
            file: File
    ): Observable<Upload> {
        return courseDataRepo.upload(
                dir, file
        )
    }

    /**
     * Queries an earlier upload's outcome by its request id. The repository decides what the
     * returned Observable emits.
     */
    fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult> {
        return courseDataRepo.loopUploadOpusResult(
                requestId
        )
    }

    /**
     * Passes the file URL through unchanged; the return type is whatever the repository method
     * returns.
     */
    fun getHtmlFromFile(fileUrl: String) = courseDataRepo.getHtmlFromFile(fileUrl)


    /**
     * opusType defaults to 0 when omitted. The user id is read from AuthManager, not passed in.
     */
    fun getOpusId(starVal: Int, courseId: Int,
                  sessionId: Int, opusType: Int = 0
    ): Observable<UploadGetOpusResult> {
        return courseDataRepo.getOpusId(
                AuthManager.instance.userId,
                starVal,
                courseId,
                sessionId,
                opusType
        )
    }

    /**
     * The repository takes the course id first and the signed-in user's id second.
     */
    fun getStudyReportId(courseId: Int): Observable<StudyReportModel> {
        return courseDataRepo.getStudyReportId(courseId, AuthManager.instance.userId)
    }


    fun getPopTransfer() = courseDataRepo.getPopTransfer(AuthManager.instance.userId)


    fun getShareRecord(uid: String) = courseDataRepo.getShareRecord(uid)

    /**
     * The public name differs from the repository call: eid and cld go positionally to
     * reportIntroduceGuideClick.
     */
    fun reportEvent(eid: Int, cld: Int) =
            courseDataRepo.reportIntroduceGuideClick(eid, cld)

    fun shareDetail(id: Int) =
            courseDataRepo.shareDetail(id)

    fun specialPop(courseId: Int) = courseDataRepo.specialPop(courseId)

    /**
     * Always sends the fixed type 4 and the event key "poetry_click_window", so callers supply
     * only the content.
     */
    fun reportRouteDialogClick(content: ReportContentModel) =
            courseDataRepo.reportRouteDialogClick(4, "poetry_click_window", content)

    /**
     * When opusScore is omitted, null is passed to the repository.
     */
    fun reportOssAudio(opusId: Int, fileUrl: String, opusScore: Int? = null) =
            courseDataRepo.reportOssAudio(opusId, fileUrl, opusScore)
}
