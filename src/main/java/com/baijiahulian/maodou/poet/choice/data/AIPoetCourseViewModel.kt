/*
 * Fetches a poet's course selection data through the shared Retrofit service. Each request carries
 * the signed-in user's id.
 */
package com.baijiahulian.maodou.poet.choice.data

import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.api.HomeCourseApi
import io.reactivex.Observable

class AIPoetCourseViewModel : BaseViewModel() {

    val homeCourseApi: HomeCourseApi =
        RetrofitClient.instance.createService(HomeCourseApi::class.java)

    fun loadCourseList(poetId: String): Observable<HttpResponse<AIPoetCourseSelectData>> {
        // The user id is read on every call, so a different signed-in user is picked up without
        // recreating the service.
        return homeCourseApi.getAIPoetCourseSelectData(AuthManager.instance.userId, poetId)
    }
}
