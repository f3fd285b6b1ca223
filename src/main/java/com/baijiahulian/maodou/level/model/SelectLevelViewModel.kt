/*
 * Forwards each profile call unchanged to UserLevelRepo and keeps no state of its own. No
 * scheduler is applied here, so the caller chooses threads when subscribing.
 */
package com.baijiahulian.maodou.level.model

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.level.model.repo.UserLevelRepo
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.level.model.vo.GradeListResponse
import io.reactivex.Observable
import java.io.File

/**
 * The child's profile pages: the levels and grades to choose from, and saving the profile.
 */
class SelectLevelViewModel(private val userLevelRepo: UserLevelRepo) : BaseViewModel() {

    /**
     * FetchUserLevel defaults diffMonth to 60, the same fallback SelectLevelFragment uses for its
     * month threshold.
     */
    fun fetchUserLevel(): Observable<FetchUserLevel> = userLevelRepo.fetchUserLevelList()

    fun getGradeList(): Observable<GradeListResponse> = userLevelRepo.getGradeList()

    /**
     * Arguments reach the repo in the order they are declared, and the nullable file is passed on
     * as it is.
     */
    fun editUserInfo(
        uid: String,
        nickname: String,
        firstLogin: Int,
        gender: Int,
        year: Int,
        month: Int,
        file: File?,
        userLevel: Int,
        grade: Int
    ): Observable<UserEditResponseData> =
        userLevelRepo.editUserInfo(uid, nickname, firstLogin, gender, year, month, file, userLevel, grade)
}
