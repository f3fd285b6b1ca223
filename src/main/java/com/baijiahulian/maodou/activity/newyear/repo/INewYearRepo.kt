/*
 * Sets the contract for the new-year activity's two network calls, so callers depend on this
 * interface rather than on the Retrofit service.
 */
package com.baijiahulian.maodou.activity.newyear.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.activity.newyear.bean.NewYearOpusIdBean
import com.baijiahulian.maodou.activity.newyear.bean.NewYearWorkList
import io.reactivex.Observable

interface INewYearRepo {
    fun getOpusId(uid: String, activityId: Int): Observable<HttpResponse<NewYearOpusIdBean>>
    fun getVideoWorks(uid: String): Observable<HttpResponse<NewYearWorkList>>
}
