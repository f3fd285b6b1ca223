/*
 * Offers radio network calls to the UI as RxJava Observables and keeps a stored count of
 * push-permission prompts. Each request method reads the current user id from AuthManager, passes
 * it and its own arguments to the shared RadioRepo instance, and applies ApiTransformer to what
 * comes back. No method here subscribes, so callers must subscribe to get results. The playList
 * LiveData is only handed out through its getter. The prompt count lives in the
 * "maodou_app_config" preferences under the same key RadioViewModel uses, so both classes read and
 * raise one shared value.
 */
package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.radio.model.RadioCheckStatus
import com.baijiahulian.maodou.radio.model.RadioCourseList
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.model.RadioPlayListResponse
import com.baijiahulian.maodou.radio.model.RadioRepo
import io.reactivex.Observable

class RadioPoemViewModel : BaseViewModel() {

    companion object {
        const val REQUEST_PUSH_COUNT = "request_push_count"
    }

    private val sp = MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)

    private val playList = MutableLiveData<List<RadioItemInfo>>()

    fun getPlayListLiveData(): MutableLiveData<List<RadioItemInfo>> {
        return playList
    }

    /**
     * 返回已请求推送权限的次数，并将次数加一
     */
    fun getRequestPushPermissionDialog(): Int {
        // An absent key reads as 0, so the first call stores 1 and returns 0; the caller always
        // gets the count from before this call.
        val pushCount = sp.getInt(REQUEST_PUSH_COUNT, 0)
        // commit() writes synchronously, so the raised count is saved before the old value is
        // returned.
        sp.edit().putInt(REQUEST_PUSH_COUNT, pushCount + 1).commit()
        return pushCount
    }

    fun getRadioCourseList(courseLevel: String?): Observable<RadioCourseList> {
        return RadioRepo.instance.getRadioCourseList(AuthManager.instance.userId, courseLevel)
            .compose(ApiTransformer())
    }

    fun editCustomList(courseIds: String): Observable<Any> {
        return RadioRepo.instance.editCustomList(AuthManager.instance.userId, courseIds)
            .compose(ApiTransformer())
    }

    fun getRecommendPlayList(showType: Int): Observable<RadioPlayListResponse> {
        return RadioRepo.instance.getRecommendPlayList(AuthManager.instance.userId, showType)
            .compose(ApiTransformer())
    }

    fun getCustomPlayList(showType: Int): Observable<RadioPlayListResponse> {
        return RadioRepo.instance.getCustomPlayList(AuthManager.instance.userId, showType)
            .compose(ApiTransformer())
    }

    /**
     * 上报电台类型
     */
    fun radioTypeReport(showType: Int): Observable<Any> {
        return RadioRepo.instance.radioTypeReport(AuthManager.instance.userId, showType)
            .compose(ApiTransformer())
    }

    fun getRadioCheckType(): Observable<RadioCheckStatus> {
        return RadioRepo.instance.getRadioCheckType(AuthManager.instance.userId)
            .compose(ApiTransformer())
    }

    fun getPopTransfer(): Observable<Map<String, CommonRouteDialogBean>> {
        return RadioRepo.instance.getPopTransfer(AuthManager.instance.userId)
            .compose(ApiTransformer())
    }
}
