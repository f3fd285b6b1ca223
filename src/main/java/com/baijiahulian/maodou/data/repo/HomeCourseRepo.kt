/*
 * Forwards home-screen, course, dialog, configuration and reporting requests to two Retrofit
 * service interfaces, which are built once from the shared RetrofitClient when the repository is
 * constructed. Of the Observable-returning methods, all but four wrap the service stream with
 * ApiTransformer through compose. switchCourseLevel, switchSchoolCourseLevel, clickPoemCard and
 * hasAddTeacher return the service observable unchanged. The two suspend methods return the
 * service result directly. The user is identified either by a caller-supplied uid or by reading
 * AuthManager at call time.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.audio.HomePopFromTypeManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigData
import com.baijiahulian.maodou.data.api.ConfigApi
import com.baijiahulian.maodou.data.api.HomeCourseApi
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

class HomeCourseRepo : IHomeCourseRepo {
    companion object {
        /**
         * Lazily created on first access and exposed as the interface type, so callers depend only
         * on IHomeCourseRepo.
         */
        val instance: IHomeCourseRepo by lazy { HomeCourseRepo() }
    }

    /**
     * Created during construction and kept for the repository's lifetime, because reBuildApi does
     * not replace it.
     */
    var homeCourseApi: HomeCourseApi =
        RetrofitClient.instance.createService(HomeCourseApi::class.java)

    var configApi: ConfigApi =
        RetrofitClient.instance.createService(ConfigApi::class.java)

    override suspend fun bindEffectiveRights(): Any {
        // When there is no user info or its uid is null, an empty string is sent instead of
        // failing.
        val uid = AuthManager.instance.userInfo?.uid ?: ""
        return homeCourseApi.bindEffectiveRights(uid)
    }

    override suspend fun reportUV(eventType: String, contentData: String, msg: String): Any {
        // The first two arguments are fixed at 1. msg is passed before contentData, which is the
        // reverse of this method's parameter order, so the two must not be swapped when editing.
        return homeCourseApi.reportUV(
            1,
            1,
            AuthManager.instance.userId,
            eventType,
            msg,
            contentData
        )
    }

    override fun getSearchResult(search: String): Observable<SearchResultResponse> {
        // Each query string is sent as given, and ApiTransformer applies the shared response
        // handling before subscribers see the result.
        return homeCourseApi.getSearchResult(search)
            .compose(ApiTransformer())
    }

    override fun getThemeList(): Observable<ThemeBeanArray> {
        return homeCourseApi.getThemeList()
            .compose(ApiTransformer())
    }

    override fun getNewPayConfig(
        uid: String,
        platform: String,
        fromType: String,
        payChannel: String?,
        activityId: Int,
    ): Observable<Any> {
        // payChannel may be null and is forwarded unchanged, together with the other four
        // arguments.
        return homeCourseApi.getNewPayConfig(uid, platform, fromType, payChannel, activityId)
            .compose(ApiTransformer())
    }

    override fun getHomeCourse(uid: String): Observable<HomeCourse> {
        return homeCourseApi.getHomeCourse(uid)
            .compose(ApiTransformer())
    }

    override fun getHomeCourseForOld(uid: String): Observable<HomeCourse> {
        return homeCourseApi.getHomeCourseForOld(uid)
            .compose(ApiTransformer())
    }

    override fun getSchoolHomeCourse(uid: String): Observable<HomeCourse> {
        return homeCourseApi.getSchoolHomeCourse(uid)
            .compose(ApiTransformer())
    }


    override fun getConfig(uid: String): Observable<ConfigData> {
        // Only uid varies here; the first two query values are always an empty string and 0.
        return configApi.getConfig("", 0, uid)
            .compose(ApiTransformer())
    }

    override fun getCourseLevel(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseLevel(uid)
            .compose(ApiTransformer())
    }

    override fun getCourseIntroduction(uid: String): Observable<CourseLevelResult> {
        return homeCourseApi.getCourseIntroduction(uid)
            .compose(ApiTransformer())
    }

    override fun switchCourseLevel(
        uid: String,
        courseLevel: Int,
    ): Observable<ChangeCourseLevelResponse> {
        // No ApiTransformer is applied, so subscribers receive the service's
        // ChangeCourseLevelResponse exactly as the API yields it.
        return homeCourseApi.switchCourseLevel(uid, courseLevel)
    }

    override fun switchSchoolCourseLevel(
        uid: String,
        courseLevel: Int,
    ): Observable<ChangeCourseLevelResponse> {
        return homeCourseApi.switchSchoolCourseLevel(uid, courseLevel)
    }

    override fun getHomeInfo(uid: String): Observable<HomeInfo> {
        return homeCourseApi.getHomeInfo(uid)
            .compose(ApiTransformer())
    }

    override fun getHomeInfoForOld(uid: String): Observable<HomeInfo> {
        return homeCourseApi.getHomeInfoForOld(uid)
            .compose(ApiTransformer())
    }

    override fun getDialogInfo(uid: String): Observable<DialogInfo> {
        // popFromType is read on every call, so each request carries whatever value
        // HomePopFromTypeManager holds at the moment this method runs.
        return homeCourseApi.getDialogInfo(uid, HomePopFromTypeManager.instance.popFromType)
            .compose(ApiTransformer())
    }

    override fun getSchoolDialogInfo(uid: String): Observable<DialogInfo> {
        return homeCourseApi.getSchoolDialogInfo(uid, HomePopFromTypeManager.instance.popFromType)
            .compose(ApiTransformer())
    }

    override fun clickPoemCard(uid: String): Observable<HttpResponse<Any>> {
        // Returns the raw HttpResponse wrapper, and callers must unwrap it themselves.
        return homeCourseApi.clickPoemCard(uid)
    }

    override fun hasAddTeacher(uid: String, fromType: Int): Observable<AddTeacherResponse> {
        return homeCourseApi.hasAddTeacher(uid, fromType)
    }

    override fun getCustomServiceInfo(): Observable<CustomServiceResponseInfo> {
        return homeCourseApi.getCustomServiceInfo().compose(ApiTransformer())
    }

    override fun dialogClickReport(
        uid: String,
        popId: Int,
        activityId: Int,
    ): Observable<Any?> {
        return homeCourseApi.dialogClickReport(uid, popId, activityId)
            .compose(ApiTransformer())
    }

    /**
     * The service instances created at construction stay in use, because this method does nothing.
     */
    override fun reBuildApi() {
        // NO-OP
    }

    override fun reportIntroduceGuideClick(
        sourceType: Int,
        popId: Int?,
    ): Observable<Any> {
        // The user id comes from AuthManager rather than a parameter. A null popId is forwarded as
        // is.
        return homeCourseApi.reportIntroduceGuideClick(
            AuthManager.instance.userId,
            sourceType,
            popId
        ).compose(
            ApiTransformer()
        )
    }

    override fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>> {
        // The result is a map from string keys to dialog route beans, passed through
        // ApiTransformer like the other transformed calls.
        return homeCourseApi.getPopTransfer(uid).compose(ApiTransformer())
    }

    override fun selectCourseMode(uid: String, courseTableMode: Int): Observable<Any> {
        return homeCourseApi.selectCourseMode(uid, courseTableMode).compose(ApiTransformer())
    }

    override fun reportSchoolGuide(uid: String): Observable<Any> {
        return homeCourseApi.reportSchoolGuide(uid).compose(ApiTransformer())
    }

}
