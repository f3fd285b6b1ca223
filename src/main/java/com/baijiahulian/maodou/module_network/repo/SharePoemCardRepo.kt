/*
 * Wraps the share-card call so callers pass only a course id. The user id is read from AuthManager
 * on every call rather than stored. Composing with ApiTransformer turns the HttpResponse stream
 * into a plain Observable<Any>.
 */
package com.baijiahulian.maodou.module_network.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.module_network.api.SharePoemCardApi
import io.reactivex.Observable

class SharePoemCardRepo {

    /**
     * Each repo instance builds its own service proxy once, when the instance is constructed.
     */
    private var sharePoemCardApi: SharePoemCardApi =
        RetrofitClient.instance.createService(SharePoemCardApi::class.java)

    fun shareCardUp(courseId: Int): Observable<Any> {
        return sharePoemCardApi
            .shareCardUp(AuthManager.instance.userId, courseId)
            .compose(ApiTransformer())
    }

}
