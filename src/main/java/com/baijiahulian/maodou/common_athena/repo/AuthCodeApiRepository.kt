package com.baijiahulian.maodou.common_athena.repo

import com.baijiahulian.maodou.common_athena.api.QueryAuthCodeApi
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable

/**
 * The IM token of the signed-in user, from the backend.
 */
class AuthCodeApiRepository {

    private val api: QueryAuthCodeApi by lazy {
        RetrofitClient.instance.createService(QueryAuthCodeApi::class.java)
    }

    fun getAthenaAuthToken(): Observable<AthenaTokenBean> =
        api.getAthenaAuthToken(AuthManager.instance.uid, CLIENT_ID, AuthManager.instance.appType).compose(ApiTransformer())

    companion object {
        // the app's client id, as its login sends it
        const val CLIENT_ID = 777
    }
}
