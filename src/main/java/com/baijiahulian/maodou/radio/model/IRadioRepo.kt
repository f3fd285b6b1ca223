/*
 * The radio's data calls as Observables. getRadioPlayList yields the list itself, while the others
 * yield the server's HttpResponse wrapper, which the caller unwraps.
 */
package com.baijiahulian.maodou.radio.model

import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

/**
 * 电台数据
 */
interface IRadioRepo {

    /** The old radio's list, for the signed-in user. */
    fun getRadioPlayList(): Observable<RadioInfo>

    /**
     * A null courseLevel is handed on to RadioApi, where Retrofit leaves the parameter out.
     */
    fun getRadioCourseList(uid: String, courseLevel: String?): Observable<HttpResponse<RadioCourseList>>

    fun editCustomList(uid: String, courseIds: String): Observable<HttpResponse<Any>>

    fun getRecommendPlayList(uid: String, showType: Int): Observable<HttpResponse<RadioPlayListResponse>>

    fun getCustomPlayList(uid: String, showType: Int): Observable<HttpResponse<RadioPlayListResponse>>

    fun radioTypeReport(uid: String, showType: Int): Observable<HttpResponse<Any>>

    fun getRadioCheckType(uid: String): Observable<HttpResponse<RadioCheckStatus>>

    fun getPopTransfer(uid: String): Observable<HttpResponse<Map<String, CommonRouteDialogBean>>>
}
