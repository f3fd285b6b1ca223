/*
 * Implements IRadioRepo over the RadioApi service. getRadioPlayList fills in the signed-in user's
 * id and composes ApiTransformer, which turns the HttpResponse wrapper into the RadioInfo itself.
 * Every other call passes its arguments straight to RadioApi and returns the wrapper untouched.
 */
package com.baijiahulian.maodou.radio.model

import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable

class RadioRepo : IRadioRepo {

    /**
     * Created from the shared RetrofitClient on first use, so nothing is built until a call is
     * made.
     */
    private val radioApi: RadioApi by lazy {
        RetrofitClient.instance.createService(RadioApi::class.java)
    }

    override fun getRadioPlayList(): Observable<RadioInfo> {
        return radioApi.getRadioPlayList(AuthManager.instance.userId).compose(ApiTransformer())
    }

    override fun getRadioCourseList(uid: String, courseLevel: String?) = radioApi.getRadioCourseList(uid, courseLevel)

    override fun editCustomList(uid: String, courseIds: String) = radioApi.editCustomList(uid, courseIds)

    override fun getRecommendPlayList(uid: String, showType: Int) = radioApi.getRecommendPlayList(uid, showType)

    override fun getCustomPlayList(uid: String, showType: Int) = radioApi.getCustomPlayList(uid, showType)

    override fun radioTypeReport(uid: String, showType: Int) = radioApi.radioTypeReport(uid, showType)

    override fun getRadioCheckType(uid: String) = radioApi.getRadioCheckType(uid)

    override fun getPopTransfer(uid: String): Observable<HttpResponse<Map<String, CommonRouteDialogBean>>> = radioApi.getPopTransfer(uid)

    companion object {
        // One lazily created instance, typed as the interface and shared by all callers.
        val instance: IRadioRepo by lazy { RadioRepo() }
    }
}
