/*
 * Adds ioToMain to Flowable and Observable, so subscription work runs on the io scheduler while
 * downstream items arrive on the Android main thread.
 */
package com.ixtavan.ei.common.ext

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Flowable<T>.ioToMain(): Flowable<T> {
    return observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}

fun <T> Observable<T>.ioToMain(): Observable<T> {
    return observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
}
