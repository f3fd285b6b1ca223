/*
 * Maps each HttpResponse to its data. Any code other than "0" is shown as a toast and then throws
 * ApiException, except U0001 and E0004, which log the user out instead. A non-null w is posted to
 * EventBus as an ApiEvent before the data is emitted.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import org.greenrobot.eventbus.EventBus

/**
 * Function: 统一处理返回Data中的W字段
 */
class ApiTransformer<T> : ObservableTransformer<HttpResponse<T>, T> {
    override fun apply(upstream: Observable<HttpResponse<T>>): ObservableSource<T> {
        return upstream.map {
            if (it.code != "0") {
                showToastOnTop(it.msg)
                if (it.code != "U0005" && it.code != "U0007") {
                    // U0005 / U0007 不做额外处理
                }
                if (it.code != "U0001" && it.code != "E0004") {
                    // 除 U0001 / E0004 外直接抛出 exception
                    throw ApiException(it.code, it.msg)
                } else {
                    // Nothing is thrown here, so execution falls through and the data is still
                    // emitted.
                    AuthManager.instance.logout()
                }

            }
            if (it.w != null) {
                EventBus.getDefault().post(ApiEvent(it.w))
            }
            it.data
        }

    }
}
