/*
 * Declares the Retrofit contract for the home screen's course, dialog, report and lookup requests,
 * so each method's annotations alone fix the HTTP verb, path and parameter encoding. Most methods
 * return an RxJava Observable that sends nothing until subscribed. reportUV and
 * bindEffectiveRights are suspend functions, so they must be called from a coroutine and return
 * the parsed body directly. Form-encoded methods carry their @Field arguments in the request body,
 * while GET methods put their @Query arguments in the URL.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CourseLevelResponse
import com.baijiahulian.maodou.data.vo.CustomServiceResponse
import com.baijiahulian.maodou.data.vo.DialogInfoResponse
import com.baijiahulian.maodou.data.vo.HomeCourseResponse
import com.baijiahulian.maodou.data.vo.HomeInfoResponse
import com.baijiahulian.maodou.data.vo.SearchResultResponse
import com.baijiahulian.maodou.data.vo.ThemeBeanArray
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseSelectData
import com.baijiahulian.maodou.poet.poets.data.AIPoetsData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface HomeCourseApi {

    /**
     * The uid goes as a form field to the v3 path. getHomeCourseForOld posts the same field to the
     * v2 path and parses into the same HomeCourseResponse, so callers can switch paths without
     * changing how they parse.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/home")
    fun getHomeCourse(@Field("uid") uid: String): Observable<HomeCourseResponse>
    /**
     * gradeLevel is sent as a form integer. switchCourseLevel makes a similar switch by GET with
     * courseLevel, and both parse into ChangeCourseLevelResponse.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/switchCourseGrade")
    fun switchSchoolCourseLevel(@Field("uid") uid: String, @Field("gradeLevel") gradeLevel: Int): Observable<ChangeCourseLevelResponse>
    @FormUrlEncoded
    @POST("/api/feihua/v2/course/home")
    fun getHomeCourseForOld(@Field("uid") uid: String): Observable<HomeCourseResponse>

    /**
     * This is a GET, so uid and fromType travel as query parameters rather than in a form body.
     */
    @GET("/api/feihua/v1/course/addTeacher")
    fun hasAddTeacher(@Query("uid") uid: String, @Query("fromType") fromType: Int): Observable<AddTeacherResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v3/course/grade/home")
    fun getSchoolHomeCourse(@Field("uid") uid: String): Observable<HomeCourseResponse>

    /**
     * getSchoolDialogInfo takes the same two fields but posts to a different path, and both parse
     * into DialogInfoResponse.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/homePop")
    fun getDialogInfo(@Field("uid") uid: String, @Field("fromType") fromType: Int): Observable<DialogInfoResponse>

    @GET("/api/feihua/v1/course/level/list")
    fun getCourseLevel(@Query("uid") uid: String): Observable<CourseLevelResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v3/course/homeModePop")
    fun getSchoolDialogInfo(@Field("uid") uid: String, @Field("fromType") fromType: Int): Observable<DialogInfoResponse>

    /**
     * The result parses into CourseLevelResponse, the same type as getCourseLevel, although the
     * path differs.
     */
    @GET("/api/feihua/v2/course/fetchCourseIntroduction")
    fun getCourseIntroduction(@Query("uid") uid: String): Observable<CourseLevelResponse>

    /**
     * The response data is a map from String keys to CommonRouteDialogBean, the same shape that
     * getPopTransfer returns.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v3/course/switchCourseTableMode")
    fun selectCourseMode(@Field("uid") uid: String, @Field("courseTableMode") courseTableMode: Int): Observable<HttpResponse<Map<String,CommonRouteDialogBean>>>

    /**
     * This uses the v5 path. getHomeInfoForOld posts the same uid to the v4 path and parses into
     * the same HomeInfoResponse.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v5/course/homeInfo")
    fun getHomeInfo(@Field("uid") uid: String):Observable<HomeInfoResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v4/course/homeInfo")
    fun getHomeInfoForOld(@Field("uid") uid: String):Observable<HomeInfoResponse>

    @FormUrlEncoded
    @POST("/api/feihua/v1/user/cards/redDot/click")
    fun clickPoemCard(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/pub/popTransfer")
    fun getPopTransfer(@Field("uid") uid: String): Observable<HttpResponse<Map<String, CommonRouteDialogBean>>>

    @FormUrlEncoded
    @POST("/api/feihua/v3/course/closeCourseTableModeGuide")
    fun reportSchoolGuide(@Field("uid") uid: String): Observable<HttpResponse<Any>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/ai/poet/List")
    fun getAIPoetList(@Field("uid") uid:String):Observable<HttpResponse<AIPoetsData>>

    /**
     * This request sends no uid or any other parameter.
     */
    @GET("/api/v1/upgradeLogicAPI/interactiveFeedback/themeList")
    fun getThemeList(): Observable<HttpResponse<ThemeBeanArray>>

    /**
     * Only the search text is sent, with no uid.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/course/searchPoem")
    fun getSearchResult(@Field("searchContent") searchContent: String):Observable<HttpResponse<SearchResultResponse>>

    @GET("/api/feihua/v1/course/switchCourseLevel")
    fun switchCourseLevel(@Query("uid") uid: String, @Query("courseLevel") courseLevel: Int): Observable<ChangeCourseLevelResponse>

    /**
     * popId and activityId are non-null Ints, so both are always in the query. The data type is
     * Any?, so a response may carry null data.
     */
    @GET("/api/feihua/v1/pop/report")
    fun dialogClickReport(@Query("uid") uid: String, @Query("popId") popId: Int, @Query("activityId") activityId: Int): Observable<HttpResponse<Any?>>

    /**
     * popId is nullable, and when it is null Retrofit leaves that query parameter out of the URL.
     */
    @GET("/api/feihua/v1/guide/report")
    fun reportIntroduceGuideClick(@Query("uid") uid: String, @Query("sourceType") sourceType: Int, @Query("popId") popId: Int?): Observable<HttpResponse<Any>>

    /**
     * 获取课程选择数据
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/ai/poet/courseList")
    fun getAIPoetCourseSelectData(@Field("uid") uid:String ,@Field("poetId") poetId: String):Observable<HttpResponse<AIPoetCourseSelectData>>

    /**
     * payChannel is nullable and is dropped from the query when null, while activityId is always
     * sent.
     */
    @GET("/api/feihua/v1/grayPage/get")
    fun getNewPayConfig(@Query("uid") uid: String, @Query("platform") platform: String, @Query("fromType") fromType: String, @Query("payChannel") payChannel: String?, @Query("activityId") activityId: Int):Observable<HttpResponse<Any>>

    /**
     * The path is an absolute URL, so Retrofit sends this request to that host instead of the base
     * URL the relative paths use. Being suspend, it returns the parsed HttpResponse or throws when
     * the call fails.
     */
    @POST("https://log.reporting.example/log/reportPoint.json")
    @FormUrlEncoded
    suspend fun reportUV(@Field("pointType") pointType: Int, @Field("appType") appType: Int, @Field("uid") uid: String, @Field("eventType") eventType: String, @Field("msg") msg: String, @Field("contentData") contentData: String):HttpResponse<Any>

    /**
     * This is a suspend call on a relative path, so it goes to the base URL and returns the body
     * or throws on failure.
     */
    @POST("/api/feihua/v1/right/bindEffectiveRights")
    @FormUrlEncoded
    suspend fun bindEffectiveRights(@Field("uid") uid: String):HttpResponse<Any>

    /**
     * Takes no parameters and parses straight into CustomServiceResponse instead of an
     * HttpResponse wrapper.
     */
    @GET("/api/feihua/v1/user/exp/fetchTeacherWechatInfo")
    fun getCustomServiceInfo():Observable<CustomServiceResponse>

}
