/*
 * Declares the home-screen data contract: course lists, home info, themes, search, dialogs,
 * course-level switching, pay config and assorted click and guide reports. Most calls are keyed by
 * a user uid string, and nearly all answer through an RxJava Observable. The two exceptions,
 * reportUV and bindEffectiveRights, are suspend functions, so they must be called from a
 * coroutine. School, old and new variants share the same argument and result types, so the caller
 * picks the variant and handles one type.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.vo.AddTeacherResponse
import com.baijiahulian.maodou.data.vo.ChangeCourseLevelResponse
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.CourseLevelResult
import com.baijiahulian.maodou.data.vo.CustomServiceResponseInfo
import com.baijiahulian.maodou.data.vo.DialogInfo
import com.baijiahulian.maodou.data.vo.HomeCourse
import com.baijiahulian.maodou.data.vo.HomeInfo
import com.baijiahulian.maodou.data.vo.SearchResultResponse
import com.baijiahulian.maodou.data.vo.ThemeBeanArray
import io.reactivex.Observable

interface IHomeCourseRepo{
    fun getConfig(uid: String): Observable<ConfigData>

    /**
     * 新首页课程
     */
    fun getHomeCourse(uid: String): Observable<HomeCourse>

    /**
     * 旧首页课程
     */
    fun getHomeCourseForOld(uid: String): Observable<HomeCourse>

    /**
     * Paired with getHomeInfoForOld the same way getHomeCourse pairs with getHomeCourseForOld:
     * both take only the uid and yield HomeInfo.
     */
    fun getHomeInfo(uid:String): Observable<HomeInfo>

    fun getHomeInfoForOld(uid:String): Observable<HomeInfo>

    /**
     * 获取首页主题列表
     */
    fun getThemeList(): Observable<ThemeBeanArray>

    fun getSearchResult(search:String): Observable<SearchResultResponse>

    fun getDialogInfo(uid: String): Observable<DialogInfo>

    fun getSchoolDialogInfo(uid: String): Observable<DialogInfo>

    /**
     * 学校端新首页课程
     */
    fun getSchoolHomeCourse(uid: String): Observable<HomeCourse>

    /**
     * 切换当前课程
     */
    fun switchCourseLevel(uid: String,courseLevel:Int): Observable<ChangeCourseLevelResponse>

    /**
     * 切换当前课程
     */
    fun switchSchoolCourseLevel(uid: String,courseLevel:Int): Observable<ChangeCourseLevelResponse>

    /**
     * Returns the same CourseLevelResult type as getCourseIntroduction, so one handler can process
     * either response.
     */
    fun getCourseLevel(uid: String): Observable<CourseLevelResult>

    /**
     * 重新构建API
     */
    fun reBuildApi()

    /**
     * Unlike most calls here, the result is wrapped in HttpResponse with an untyped body, so the
     * caller reads the envelope rather than a specific value object.
     */
    fun clickPoemCard(uid: String): Observable<HttpResponse<Any>>

    fun getCustomServiceInfo(): Observable<CustomServiceResponseInfo>

    /**
     * 查询是否有添加老师弹窗
     */
    fun hasAddTeacher(uid: String,fromType:Int): Observable<AddTeacherResponse>

    fun getCourseIntroduction(uid: String): Observable<CourseLevelResult>

    /**
     * 根据不同业务是否需要弹窗
     */
    fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>>

    /**
     * payChannel is the only nullable parameter in this interface, so implementations must accept
     * a missing channel; fromType is a String here but an Int in hasAddTeacher.
     */
    fun getNewPayConfig(
        uid: String,
        platform: String,
        fromType: String,
        payChannel: String?,
        activityId: Int
    ): Observable<Any>

    suspend fun reportUV(eventType: String, contentData: String, msg: String): Any

    suspend fun bindEffectiveRights():Any

    /**
     * 上报引导线报点击事件
     */
    fun reportIntroduceGuideClick(sourceType: Int, popId: Int?): Observable<Any>

    fun reportSchoolGuide(uid: String): Observable<Any>

    /**
     * Declares Any? as its element type where the other report calls declare Any.
     */
    fun dialogClickReport(uid: String,popId:Int,activityId:Int): Observable<Any?>

    fun selectCourseMode(uid: String, courseTableMode: Int): Observable<Any>
}
