/*
 * Fetches a user's works page by page through a lazily built WorksApi, passing each response
 * through ApiTransformer before callers subscribe.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.WorksApi
import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

class WorksRepo : IWorksRepo {

    companion object {
        /**
         * A single shared repository, built on first access; Kotlin's lazy is synchronized by
         * default, so concurrent first calls get one instance.
         */
        val instance: IWorksRepo by lazy { WorksRepo() }
    }

    private val worksApi by lazy {
        RetrofitClient.instance.createService(WorksApi::class.java)
    }

    override fun getWorksList(uid: String, pageNo: Int): Observable<Works> {
        return worksApi.getWorksList(uid,pageNo).compose(ApiTransformer())
    }
}
