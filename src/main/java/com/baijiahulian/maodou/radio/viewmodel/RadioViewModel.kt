/*
 * Delegates play-list loading to the IRadioRepo passed in at construction and counts
 * push-permission prompts. The count uses the same preferences file and key as RadioPoemViewModel,
 * so the two share one stored value.
 */
package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.radio.model.IRadioRepo
import com.baijiahulian.maodou.radio.model.RadioInfo
import io.reactivex.Observable

class RadioViewModel(private val radioRepo: IRadioRepo) : BaseViewModel() {

    companion object {
        const val REQUEST_PUSH_COUNT = "request_push_count"
    }

    private val sp = MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)

    fun getRadioPlayList(): Observable<RadioInfo> {
        return radioRepo.getRadioPlayList()
    }

    /**
     * 返回已请求推送权限的次数，并将次数加一
     */
    fun getRequestPushPermissionDialog(): Int {
        // A missing key gives 0, so the first call returns 0 and stores 1.
        val pushCount = sp.getInt(REQUEST_PUSH_COUNT, 0)
        sp.edit().putInt(REQUEST_PUSH_COUNT, pushCount + 1).commit()
        return pushCount
    }

}
