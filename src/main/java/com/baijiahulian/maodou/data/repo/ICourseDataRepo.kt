/*
 * Declares how course screens get their data. Most methods return an RxJava 2 Observable, so the
 * request runs only when the caller subscribes, and the result or error arrives through that
 * subscription. The signatures cover session reporting and results, uploading user works (opus)
 * and reporting their OSS file links, memory-review lists and stone values, reports, sharing and
 * popups. Implementations decide threading and transport.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.course.review_class.MemoryListBean
import com.baijiahulian.maodou.course.review_class.MemoryListWithLevelBean
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.CourseStatusV2
import com.baijiahulian.maodou.data.vo.CurStoneValBean
import com.baijiahulian.maodou.data.vo.HasOpus
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.ReportContentModel
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.ShareDetailModel
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.Upload
import com.baijiahulian.maodou.data.vo.UploadGetOpusResult
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResult
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import io.reactivex.Observable
import java.io.File

/**
 * Callers depend on this contract, so changing a signature means updating every implementation and
 * call site together.
 */
interface ICourseDataRepo {

    /**
     * The check methods return Unit and take no arguments, so any effect they have happens inside
     * the implementation rather than through a value the caller receives.
     */
    fun checkBubble()

    fun checkGameCenter()

    fun checkInteraction()

    fun checkMemory()

    fun checkMemory3D()

    fun checkReadPoem()

    fun checkReviewClass()

    fun checkWrite()

    fun clickCustomize(uid: String): Observable<ConsumeTicketResponse>

    /**
     * The Nothing type argument means the response can carry no data value, so callers can only
     * read the wrapper's own fields.
     */
    fun coupon(uid: String): Observable<HttpResponse<Nothing>>

    /**
     * 批量删除作品
     */
    fun deleteWork(opusids: String): Observable<Any>

    fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo>

    /**
     * 通过文件链接获取 html
     */
    fun getHtmlFromFile(fileUrl: String): Observable<String>

    /**
     * 获取复习课记忆列表
     */
    fun getMemoryList(): Observable<MemoryListBean>

    /**
     * Unlike getMemoryList, the element type is declared nullable, so Kotlin collectors have to
     * null-check the bean before using it.
     */
    fun getMemoryListV3WithLevel(): Observable<MemoryListWithLevelBean?>

    /**
     * 查询当前石头值
     */
    fun getMemoryStoneVal(): Observable<CurStoneValBean>

    /**
     * 获取 opus_id
     */
    fun getOpusId(
        uid: String,
        statVal: Int,
        courseId: Int,
        sessionId: Int,
        opusType: Int
    ): Observable<UploadGetOpusResult>

    /**
     * The result maps String keys to dialog beans, and a key that is absent yields null on lookup.
     */
    fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>>

    fun getShareRecord(uid: String): Observable<Any>

    /**
     *  获取学习报告
     */
    fun getStudyReportId(courseId: Int, uid: String): Observable<StudyReportModel>

    /**
     * 获取阿里云视频播放信息
     */
    fun getVodAuth(aliVideoId: String): Observable<VodResponse>

    fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus>

    fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>>

    fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult>

    /**
     * The choice is passed as a String, so its format is set by the implementation and not by the
     * type system.
     */
    fun memoryReport(curDayChoice: String): Observable<Any>

    fun report(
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
    ): Observable<SessionReport>

    /**
     * 上报用户进入课程
     */
    fun reportComeInCourse(courseId: Int): Observable<Any>

    fun reportIntroduceGuideClick(sourceType: Int, popId: Int): Observable<Any>

    fun reportOssActivityResource(opusId: Int, videoUrl: String, imageUrl: String): Observable<Any>

    /**
     * Kotlin overrides cannot redeclare a default value, so every implementation inherits the null
     * default for opusScore, and callers may omit it.
     */
    fun reportOssAudio(opusId: Int, fileUrl: String, opusScore: Int? = null): Observable<Any>

    fun reportOssVideo(opusId: Int, fileUrl: String): Observable<Any>

    fun reportRouteDialogClick(
        eventId: Int,
        eventName: String,
        content: ReportContentModel
    ): Observable<Any>

    fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult>

    /**
     * 课程分享
     */
    fun shareDetail(id: Int): Observable<ShareDetailModel>

    /**
     * 特殊活动弹窗
     */
    fun specialPop(courseId: Int): Observable<SpecialPopModel>

    fun updateStoneCount(uid: String): Observable<UserInfo>

    /**
     * 上传文件接口
     */
    fun upload(dir: String, file: File): Observable<Upload>

    /**
     * The duration travels as a String while learnDuration in report is a Long, so callers must
     * convert values differently for these two calls.
     */
    fun uploadOpus(
        uid: String,
        courseId: Int,
        sessionId: Int,
        questionId: Int,
        starVal: Int,
        file: File,
        fileDuration: String,
        evaluateRequestId: String
    ): Observable<UploadOpusResult>

    fun verifySession(uid: String, courseId: Int): Observable<HashMap<String, CourseStatus>>

    /**
     * This differs from verifySession only in the map's value type, so callers pick the version
     * whose status class they parse.
     */
    fun verifySessionV2(uid: String, courseId: Int): Observable<HashMap<String, CourseStatusV2>>

    /**
     * The companion object is empty, but it lets code declare extension members on
     * ICourseDataRepo.Companion and call them through the interface name.
     */
    companion object
}
