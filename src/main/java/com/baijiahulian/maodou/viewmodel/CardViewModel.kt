/*
 * Exposes achievement queries for the signed-in user. Each call reads the current user id from
 * AuthManager at call time and hands it to the injected card repository.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.repo.ICardRepo

class CardViewModel(private val cardRepo: ICardRepo) : BaseViewModel() {


    fun getAchieveInfo() = cardRepo.getAchieveBadge(AuthManager.instance.userId)

    fun getAchieveBadge() = cardRepo.getAchieveInfo(AuthManager.instance.userId)

    fun achievementReport() = cardRepo.achievementReport(AuthManager.instance.userId)
}
