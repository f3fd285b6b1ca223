/*
 * Hands the repository's Athena token stream straight to callers, unchanged. The view model keeps
 * no state of its own.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.common_athena.repo.AuthCodeApiRepository
import io.reactivex.Observable

/**
 * The repository comes in through the constructor, so whoever builds this view model decides which
 * AuthCodeApiRepository backs it.
 */
class AuthTokenViewModel(private val queryAuthCodeApiRepository: AuthCodeApiRepository) : BaseViewModel() {

    /**
     * 获取Athena AuthToken
     */
    fun getAthenaAuthToken(): Observable<AthenaTokenBean> = queryAuthCodeApiRepository.getAthenaAuthToken()

}
