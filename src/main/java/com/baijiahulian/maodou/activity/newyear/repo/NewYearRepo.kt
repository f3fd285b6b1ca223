/*
 * Implements the repository by passing each call straight to a Retrofit-generated NewYearApi, with
 * no caching or mapping of results. The service is created on first use.
 */
package com.baijiahulian.maodou.activity.newyear.repo

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.activity.newyear.api.NewYearApi
import com.baijiahulian.maodou.activity.newyear.bean.NewYearOpusIdBean
import com.baijiahulian.maodou.activity.newyear.bean.NewYearWorkList
import io.reactivex.Observable

class NewYearRepo : INewYearRepo {
    companion object {
        /**
         * Typed as the interface, so callers see only INewYearRepo, and the default synchronized
         * lazy builds one shared instance even on concurrent first access.
         */
        val instance: INewYearRepo by lazy { NewYearRepo() }
    }

    private val worksApi: NewYearApi by lazy {
        RetrofitClient.instance.createService(NewYearApi::class.java)
    }

    override fun getOpusId(uid: String, activityId: Int): Observable<HttpResponse<NewYearOpusIdBean>> {
        return worksApi.getOpusId(uid, activityId)
    }

    override fun getVideoWorks(uid: String): Observable<HttpResponse<NewYearWorkList>> {
        return worksApi.getVideoWorks(uid)
    }

}
