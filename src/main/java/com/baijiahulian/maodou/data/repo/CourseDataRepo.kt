/*
 * Implements ICourseDataRepo in two ways. The check methods make sure a resource package from the
 * assets is unpacked under the app's files folder, and every other method wraps a CourseApi or
 * VodApi call. Both Retrofit services are made lazily on first use. The uid property asks
 * AuthManager for the id on every read, so each call uses whoever is logged in at that moment.
 * Most remote calls compose ApiTransformer to unwrap the response to its data; clickCustomize,
 * coupon, getVodAuth and learnReport return the response as it comes.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserInfo
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.course.review_class.MemoryListBean
import com.baijiahulian.maodou.course.review_class.MemoryListWithLevelBean
import com.baijiahulian.maodou.data.api.CourseApi
import com.baijiahulian.maodou.data.api.VodApi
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
import com.baijiahulian.maodou.utils.ZipUtils
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * The course data of the backend (CourseApi) and the local resource packages the course pages
 * need. Answers go through ApiTransformer: a code other than "0" ends the stream with the error.
 */
class CourseDataRepo : ICourseDataRepo {

    /**
     * by lazy creates the service once, on first access, and the repo keeps that same service
     * afterwards.
     */
    private val courseApi: CourseApi by lazy {
        RetrofitClient.instance.createService(CourseApi::class.java)
    }

    /**
     * The video-auth service is created lazily in the same way.
     */
    private val vodApi: VodApi by lazy {
        RetrofitClient.instance.createService(VodApi::class.java)
    }

    /**
     * A getter, not a stored value: each read asks AuthManager again, so the id always belongs to
     * the current login.
     */
    private val uid: String
        get() = AuthManager.instance.userId

    /**
     * Unpacks the resource package [zipName] from the assets into the files folder when it is not
     * there yet (start-up normally has done it already).
     */
    private fun checkPackage(zipName: String) {
        val context = CourseApplication.instance
        // The target folder is the zip's name without .zip; for example, Memory.zip unpacks to
        // filesDir/Memory. The folder's existence alone counts as the package being ready.
        val folder = File(context.filesDir, zipName.removeSuffix(".zip"))
        if (folder.exists()) return
        try {
            // ZipUtils.unzip is given a File, so the asset stream is first copied into a cache
            // file of the same name.
            val temp = File(context.cacheDir, zipName)
            // Both streams are closed by use, even when the copy throws.
            context.assets.open(zipName).use { input -> temp.outputStream().use { input.copyTo(it) } }
            ZipUtils.unzip(temp, folder.absolutePath)
            // The cache copy is removed only after a successful unzip.
            temp.delete()
        } catch (e: Exception) {
            // The error is logged and swallowed, so the check method returns normally either way.
            XLog.e(TAG, "check $zipName: ${e.message}")
            // Removing a half-unpacked folder makes the next check unpack again, since the
            // folder's presence is the only test.
            folder.deleteRecursively()
        }
    }

    override fun checkBubble() = checkPackage("gushi_customer.zip")

    override fun checkGameCenter() = checkPackage("GameCenter.zip")

    override fun checkInteraction() = checkPackage("animationInteraction.zip")

    override fun checkMemory() = checkPackage("Memory.zip")

    /**
     * Unpacks the same Memory.zip as checkMemory, so calling either one readies the other.
     */
    override fun checkMemory3D() = checkPackage("Memory.zip")

    override fun checkReadPoem() = checkPackage("ReadPoem.zip")

    override fun checkReviewClass() = checkPackage("ReviewClass.zip")

    override fun checkWrite() = checkPackage("gx_web_question.zip")

    /**
     * No transformer here, so the caller receives ConsumeTicketResponse and checks its code
     * itself.
     */
    override fun clickCustomize(uid: String): Observable<ConsumeTicketResponse> = courseApi.clickCustomize(uid)

    /**
     * Also returned without ApiTransformer; the data type Nothing means callers can use only the
     * response's code and message.
     */
    override fun coupon(uid: String): Observable<HttpResponse<Nothing>> = courseApi.obtainCoupon(uid)

    /**
     * Uses the current uid instead of a parameter. map { it } only widens the element type to Any.
     */
    override fun deleteWork(opusids: String): Observable<Any> =
        courseApi.deleteWorks(uid, opusids).compose(ApiTransformer()).map { it }

    override fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo> =
        courseApi.fetchTeacherVideo(uid, courseId).compose(ApiTransformer())

    override fun getHtmlFromFile(fileUrl: String): Observable<String> =
        Observable.fromCallable { File(fileUrl.removePrefix("file://")).readText() }

    override fun getMemoryList(): Observable<MemoryListBean> =
        courseApi.getMemoryList(uid).compose(ApiTransformer())

    /**
     * The explicit type argument fixes what ApiTransformer emits, and map { it } turns the stream
     * into the declared nullable element type.
     */
    override fun getMemoryListV3WithLevel(): Observable<MemoryListWithLevelBean?> =
        courseApi.getMemoryListWithLevel(uid).compose(ApiTransformer<MemoryListWithLevelBean>()).map { it }

    /**
     * Keeps only stoneVal from the backend's data, copied into a new CurStoneValBean.
     */
    override fun getMemoryStoneVal(): Observable<CurStoneValBean> =
        courseApi.getMemoryStoneVal(uid).compose(ApiTransformer()).map { CurStoneValBean(it.stoneVal) }

    /**
     * Passes on only opusId and recordId from the data, in a new UploadGetOpusResult.
     */
    override fun getOpusId(uid: String, statVal: Int, courseId: Int, sessionId: Int, opusType: Int): Observable<UploadGetOpusResult> =
        courseApi.getOpusId(uid, statVal, courseId, sessionId, opusType).compose(ApiTransformer())
            .map { UploadGetOpusResult(it.opusId, it.recordId) }

    override fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>> =
        courseApi.getPopTransfer(uid).compose(ApiTransformer())

    override fun getShareRecord(uid: String): Observable<Any> =
        courseApi.getShareRecord(uid).compose(ApiTransformer())

    override fun getStudyReportId(courseId: Int, uid: String): Observable<StudyReportModel> =
        courseApi.getStudyReportId(courseId, uid).compose(ApiTransformer())

    /**
     * Returns VodResponse unchanged; its data carries the playAuth string.
     */
    override fun getVodAuth(aliVideoId: String): Observable<VodResponse> = vodApi.getVodAuth(aliVideoId)

    override fun hasOpus(uid: String, courseId: Int, sessionId: Int): Observable<HasOpus> =
        courseApi.hasOpus(uid, courseId, sessionId).compose(ApiTransformer())

    /**
     * No transformer: the caller gets the HttpResponse and must check its code before using the
     * LearnReport.
     */
    override fun learnReport(courseId: Int, uid: String): Observable<HttpResponse<LearnReport>> =
        courseApi.getLearnReport(courseId, uid)

    override fun loopUploadOpusResult(requestId: String): Observable<UploadOpusLoopResult> =
        courseApi.loopUploadOpusResult(requestId).compose(ApiTransformer())

    override fun memoryReport(curDayChoice: String): Observable<Any> =
        courseApi.memoryReport(uid, curDayChoice).compose(ApiTransformer())

    /**
     * All ten values go to reportSession in the same order this method takes them.
     */
    override fun report(
        sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
        voiceUrl: String, requestId: String, score: Int, learnDuration: Long
    ): Observable<SessionReport> = courseApi.reportSession(
        sessionId, uid, questionId, qTypeId, stoneVal, voiceResult, voiceUrl, requestId, score, learnDuration
    ).compose(ApiTransformer())

    override fun reportComeInCourse(courseId: Int): Observable<Any> =
        courseApi.reportComeInCourse(courseId, uid).compose(ApiTransformer())

    override fun reportIntroduceGuideClick(sourceType: Int, popId: Int): Observable<Any> =
        courseApi.reportIntroduceGuideClick(uid, sourceType, popId).compose(ApiTransformer())

    /**
     * The api call receives uid, imageUrl, videoUrl, opusId, which differs from the order this
     * method takes them. Anyone changing either signature must keep each name matched to its
     * position.
     */
    override fun reportOssActivityResource(opusId: Int, videoUrl: String, imageUrl: String): Observable<Any> =
        courseApi.reportOssActivityResource(uid, imageUrl, videoUrl, opusId).compose(ApiTransformer())

    override fun reportOssAudio(opusId: Int, fileUrl: String, opusScore: Int?): Observable<Any> =
        courseApi.reportOssAudio(opusId, fileUrl, opusScore).compose(ApiTransformer())

    override fun reportOssVideo(opusId: Int, fileUrl: String): Observable<Any> =
        courseApi.reportOssVideo(opusId, fileUrl).compose(ApiTransformer())

    /**
     * content is serialized into one JSON string by a new Gson instance and sent as a single
     * value.
     */
    override fun reportRouteDialogClick(eventId: Int, eventName: String, content: ReportContentModel): Observable<Any> =
        courseApi.reportEvent(uid, eventId, eventName, Gson().toJson(content)).compose(ApiTransformer())

    override fun result(sessionId: Int, sessionTypeId: Int, uid: String): Observable<SessionResult> =
        courseApi.getSessionResult(sessionId, sessionTypeId, uid).compose(ApiTransformer())

    override fun shareDetail(id: Int): Observable<ShareDetailModel> =
        courseApi.getShareDetail(id).compose(ApiTransformer())

    override fun specialPop(courseId: Int): Observable<SpecialPopModel> =
        courseApi.specialPop(courseId).compose(ApiTransformer())

    /**
     * Fetches the user info for uid; the stream emits the whole UserInfo.
     */
    override fun updateStoneCount(uid: String): Observable<UserInfo> =
        courseApi.getUserInfo(uid).compose(ApiTransformer())

    override fun upload(dir: String, file: File): Observable<Upload> {
        // dir goes as a text/plain part named dir. The file goes as an octet-stream part named
        // file that carries the file's own name.
        val parts = hashMapOf("dir" to RequestBody.create(MediaType.parse("text/plain"), dir))
        val body = MultipartBody.Part.createFormData(
            "file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)
        )
        return courseApi.upload(parts, body).compose(ApiTransformer())
    }

    override fun uploadOpus(
        uid: String, courseId: Int, sessionId: Int, questionId: Int, starVal: Int, file: File,
        fileDuration: String, evaluateRequestId: String
    ): Observable<UploadOpusResult> {
        // Each number is sent as its decimal string in a text/plain part; for example, courseId 12
        // becomes "12".
        val text = MediaType.parse("text/plain")
        val parts = hashMapOf(
            "uid" to RequestBody.create(text, uid),
            "courseId" to RequestBody.create(text, courseId.toString()),
            "sessionId" to RequestBody.create(text, sessionId.toString()),
            "questionId" to RequestBody.create(text, questionId.toString()),
            "starVal" to RequestBody.create(text, starVal.toString()),
            "fileDuration" to RequestBody.create(text, fileDuration),
            "evaluateRequestId" to RequestBody.create(text, evaluateRequestId)
        )
        // OkHttp reads the file's bytes when it writes the request, not at this line, so the file
        // must still exist at that time.
        val body = MultipartBody.Part.createFormData(
            "file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file)
        )
        return courseApi.uploadOpus(parts, body).compose(ApiTransformer())
    }

    /**
     * The data is a map from a key string to each session's CourseStatus; verifySessionV2 returns
     * the same shape with CourseStatusV2.
     */
    override fun verifySession(uid: String, courseId: Int): Observable<HashMap<String, CourseStatus>> =
        courseApi.verifySession(uid, courseId).compose(ApiTransformer())

    override fun verifySessionV2(uid: String, courseId: Int): Observable<HashMap<String, CourseStatusV2>> =
        courseApi.verifySessionV2(uid, courseId).compose(ApiTransformer())

    companion object {
        private const val TAG = "CourseDataRepo"

        // One repo for the whole app, created on first use and typed as the interface.
        val instance: ICourseDataRepo by lazy { CourseDataRepo() }
    }
}
