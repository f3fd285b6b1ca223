/*
 * Declares the Retrofit endpoints for the feihua backend: file and work (opus) uploads, session
 * and event reports, attendance, coupons, popups, share and report data, memory cards and user
 * info. Every method returns an RxJava Observable, so no request goes out until a caller
 * subscribes, and the call adapter starts a new HTTP call for each subscription. Form POSTs send
 * their Field values url-encoded in the body, GETs put Query values in the URL, and the two
 * multipart methods send a part map plus one file part. The interface holds no state and sets no
 * order between calls.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.user.UserInfo
import com.ixtavan.ei.common.http.ApiResponse
import com.baijiahulian.maodou.course.review_class.MemoryListBean
import com.baijiahulian.maodou.course.review_class.MemoryListWithLevelBean
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseProcessResult
import com.baijiahulian.maodou.data.vo.HasOpusResponse
import com.baijiahulian.maodou.data.vo.LearnReport
import com.baijiahulian.maodou.data.vo.SessionReportResponse
import com.baijiahulian.maodou.data.vo.SessionResult
import com.baijiahulian.maodou.data.vo.SessionResultResponse
import com.baijiahulian.maodou.data.vo.ShareDetailModel
import com.baijiahulian.maodou.data.vo.SpecialPopModel
import com.baijiahulian.maodou.data.vo.StudyReportModel
import com.baijiahulian.maodou.data.vo.UploadOpusLoopResultResponse
import com.baijiahulian.maodou.data.vo.UploadOpusResultResponse
import com.baijiahulian.maodou.data.vo.UploadResponse
import com.baijiahulian.maodou.data.vo.VerifySessionResponse
import com.baijiahulian.maodou.data.vo.VerifySessionResponseV2
import com.baijiahulian.maodou.data.vo.fetchTeacherVideoResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations, so the Retrofit instance
 * must have an RxJava2 call adapter and a converter for the response types registered, or creating
 * or calling a method fails. Every path starts with a slash, so Retrofit resolves it against the
 * host of the base URL and drops any path the base URL carries. A null value for a nullable Field,
 * such as opusScore in reportOssAudio, is left out of the form body rather than sent as empty.
 * verifySession and verifySessionV2 take the same two query values but hit the v1 and v2 paths and
 * parse different response types, so changing one does not change the other.
 */
interface CourseApi {
    /**
     * 上传服务器返回信息
     */
    @Multipart
    @POST("/api/feihua/v1/pub/upload")
    fun upload(@PartMap partMap: HashMap<String, RequestBody>, @Part file: MultipartBody.Part): Observable<UploadResponse>

    /**
     * 获取课时结果
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/course/session/result")
    fun getSessionResult(
        @Field("sessionId") sessionId: Int,
        @Field("sessionTypeId") sessionType: Int,
        @Field("uid") uid: String
    ): Observable<SessionResultResponse>


    /**
     * 分享详情
     */
    @GET("/api/feihua/v2/course/shareDetail")
    fun getShareDetail(@Query("id") source: Int): Observable<ApiResponse<ShareDetailModel>>

    /**
     * v2 获取学后提升报告
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/course/learnReport")
    fun getLearnReport(
        @Field("courseId") courseId: Int,
        @Field("uid") uid: String
    ): Observable<ApiResponse<LearnReport>>


    /**
     * 课时上报
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/course/session/report")
    fun reportSession(
        @Field("sessionId") sessionId: Int,
        @Field("uid") uid: String,
        @Field("questionId") questionId: Int,
        @Field("qTypeId") qTypeId: Int,
        @Field("stoneVal") stoneVal: Int,
        @Field("voiceResult") voiceResult: String,
        @Field("voiceUrl") voiceUrl: String,
        @Field("requestId") requestId: String,
        @Field("score") score: Int,
        @Field("learnDuration") learnDuration: Long
    ): Observable<SessionReportResponse>

    /**
     * Posts only the uid as a form field. Because the payload type is Nothing, which has no
     * instances, the data inside ApiResponse can only be null. Callers can react only to the
     * envelope, for example its success or error fields, and must not try to read a value from it.
     * If the server starts returning real data here, the type parameter has to change before that
     * data can be read.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/coupon/obtainCoupon")
    fun obtainCoupon(@Field("uid") uid: String): Observable<ApiResponse<Nothing>>


    /**
     * 来正课
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/course/attendanceReport")
    fun reportComeInCourse(
        @Field("courseId") courseId: Int,
        @Field("uid") uid: String
    ): Observable<ApiResponse<Any>>

    /**
     * 获取校验课程信息
     */
    @GET("/api/feihua/v1/course/session/verifySession")
    fun verifySession(
        @Query(value = "uid") uid: String,
        @Query("courseId") courseId: Int
    ): Observable<VerifySessionResponse>

    /**
     * 是否有打卡作品
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/opus/hasOpus")
    fun hasOpus(
        @Field(value = "uid") uid: String,
        @Field(value = "courseId") courseId: Int,
        @Field(value = "sessionId") sessionId: Int
    ): Observable<HasOpusResponse>

    /**
     * 获取opus id
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/post")
    fun getOpusId(
        @Field(value = "uid") uid: String,
        @Field(value = "starVal") starVal: Int,
        @Field(value = "courseId") courseId: Int,
        @Field(value = "sessionId") sessionId: Int,
        @Field(value = "opusType") opusType: Int
    ): Observable<ApiResponse<SessionResult>>

    /**
     * report event
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/event/report")
    fun reportEvent(
        @Field("uid") uid: String,
        @Field("eventId") eventId: Int,
        @Field("eventName") eventName: String,
        @Field("content") content: String
    ): Observable<ApiResponse<Any>>

    /**
     * 删除作品
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/user/opus/delete")
    fun deleteWorks(
        @Field("uid") uid: String,
        @Field("opusIds") opusIds: String
    ): Observable<ApiResponse<Map<String, CommonRouteDialogBean>>>

    /**
     * 上报运营活动资源oss地址
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/activity/saveVideo")
    fun reportOssActivityResource(
        @Field("uid") uid: String,
        @Field("firstImgUrl") firstImgUrl: String,
        @Field("vedioUrl") vedioUrl: String,
        @Field("vedioId") vedioId: Int
    ): Observable<ApiResponse<Any>>

    /**
     * 上报oss地址
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/audio")
    fun reportOssAudio(
        @Field("opusId") opusId: Int,
        @Field("opusAudio") opusAudio: String,
        @Field("opusScore") opusScore: Int?
    ): Observable<ApiResponse<Any>>

    /**
     * 上报oss 视频地址
     */
    @FormUrlEncoded
    @POST("/api/feihua/v2/opus/videoMix")
    fun reportOssVideo(
        @Field("opusId") opusId: Int,
        @Field("opusVideoMix") opusVideoMix: String
    ): Observable<ApiResponse<Any>>

    /**
     * 上传作品
     */
    @Multipart
    @POST("/api/feihua/v1/user/opus/upload")
    fun uploadOpus(
        @PartMap partMap: HashMap<String, RequestBody>,
        @Part file: MultipartBody.Part
    ): Observable<UploadOpusResultResponse>

    /**
     * 循环结果
     */
    @GET("/api/feihua/v1/user/opus/loop")
    fun loopUploadOpusResult(@Query("requestId") requestId: String): Observable<UploadOpusLoopResultResponse>

    /**
     * 获取校验课程信息 v2
     */
    @GET("/api/feihua/v2/course/session/verifySession")
    fun verifySessionV2(
        @Query(value = "uid") uid: String,
        @Query("courseId") courseId: Int
    ): Observable<VerifySessionResponseV2>

    /**
     * 上报引导点击
     */
    @GET("/api/feihua/v1/guide/report")
    fun reportIntroduceGuideClick(
        @Query("uid") uid: String,
        @Query("sourceType") sourceType: Int,
        @Query("popId") popId: Int
    ): Observable<ApiResponse<Any>>

    /**
     * A GET with the uid in the query string, so it needs no FormUrlEncoded annotation. Unlike
     * most methods here, it parses the body straight into ConsumeTicketResponse instead of an
     * ApiResponse wrapper. Any envelope check therefore depends on what that type exposes, not on
     * the shared ApiResponse handling.
     */
    @GET("/api/feihua/v1/course/clickCustomize")
    fun clickCustomize(@Query(value = "uid") uid: String): Observable<ConsumeTicketResponse>

    /**
     * 获取老师视频
     */
    @GET("/api/feihua/v1/course/fetchTeacherVideo")
    fun fetchTeacherVideo(
        @Query("uid") uid: String,
        @Query("courseId") courseId: Int
    ): Observable<fetchTeacherVideoResponse>

    /**
     * A form POST with only the uid. Its response type is the same map from string keys to
     * CommonRouteDialogBean that deleteWorks returns. Code that reads popup entries by key can
     * therefore be shared between the two calls. A change to either response shape has to keep
     * both in step, or the shared code breaks for one of them.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/pub/popTransfer")
    fun getPopTransfer(@Field("uid") uid: String): Observable<ApiResponse<Map<String, CommonRouteDialogBean>>>

    /**
     * 获取主动弹窗信息
     */
    @GET("/api/feihua/v1/course/specialPop")
    fun specialPop(@Query(value = "courseId") courseId: Int): Observable<ApiResponse<SpecialPopModel>>

    /**
     * 获取主动分享信息
     */
    @GET("/api/feihua/v2/course/shareRecord")
    fun getShareRecord(@Query("uid") uid: String): Observable<ApiResponse<Any>>

    /**
     * 获取当前记忆石值
     */
    @GET("/api/feihua/v1/memory/getCurStoneVal")
    fun getMemoryStoneVal(@Query("uid") uid: String): Observable<ApiResponse<CourseProcessResult>>

    /**
     * 获取学习报告id
     */
    @GET("/api/feihua/v2/course/reportId")
    fun getStudyReportId(
        @Query("courseId") courseId: Int,
        @Query("uid") uid: String
    ): Observable<ApiResponse<StudyReportModel>>

    /**
     * Fetches the user record for the given uid from the v1 user path. The UserInfo payload type
     * comes from a different package than the other response types here. A change to that class's
     * fields changes how this response is parsed.
     */
    @GET("/api/feihua/v1/user/getUserInfo")
    fun getUserInfo(@Query("uid") uid: String): Observable<ApiResponse<UserInfo>>

    /**
     * 今日复习的记忆卡片
     */
    @GET("/api/feihua/v1/memory/list")
    fun getMemoryList(@Query("uid") uid: String): Observable<ApiResponse<MemoryListBean>>

    /**
     * 按级别的记忆卡片
     */
    @GET("/api/feihua/v1/memory/listWithLevel")
    fun getMemoryListWithLevel(@Query("uid") uid: String): Observable<ApiResponse<MemoryListWithLevelBean>>

    /**
     * 上报今日复习选择的卡片
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/memory/report")
    fun memoryReport(@Field("uid") uid: String, @Field("curDayChoice") curDayChoice: String): Observable<ApiResponse<Any>>
}
