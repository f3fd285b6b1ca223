/*
 * Declares the data operations behind user level and profile setup. Each returns an RxJava
 * Observable, so the network work runs only when a caller subscribes, and results or errors arrive
 * through that stream.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.level.model.vo.GradeListResponse
import io.reactivex.Observable
import java.io.File

interface UserLevelRepo {

    fun fetchUserLevelList():Observable<FetchUserLevel>

    /**
     * Takes the full profile in one call. A null or absent file means the edit carries no avatar.
     */
    fun editUserInfo(
        uid:String,
        nickname:String,
        firstLogin:Int,
        gender:Int,
        year:Int,
        month:Int,
        file:File?,
        userLevel:Int,
        grade:Int
    ):Observable<UserEditResponseData>

    fun getGradeList():Observable<GradeListResponse>
}
