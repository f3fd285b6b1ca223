/*
 * Exposes the current user's poet list as an Observable. Nothing subscribes here, so the caller
 * chooses threading and disposal.
 */
package com.baijiahulian.maodou.poet.poets.data

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.api.HomeCourseApi
import io.reactivex.Observable

class AIPoetsViewModel : BaseViewModel() {

    val homeCourseApi: HomeCourseApi =
        RetrofitClient.instance.createService(HomeCourseApi::class.java)

    fun getAIPoetList(): Observable<HttpResponse<AIPoetsData>> {
        // The user id is read per call rather than cached, so it always matches whoever is signed
        // in when the request is made.
        return homeCourseApi.getAIPoetList(AuthManager.instance.userId)
    }
}
