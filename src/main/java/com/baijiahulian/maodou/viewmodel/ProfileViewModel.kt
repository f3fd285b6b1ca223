/*
 * Connects profile screens to IProfileRepo and mostly returns its RxJava Observables unchanged.
 * Most requests take the user id from AuthManager's current session instead of a parameter.
 * saveUserInfo is the only method that writes shared state: for each response it replaces
 * AuthManager's user info and wxTokenModel and the ShowLevelManager level. Nothing runs until the
 * caller subscribes.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.repo.IProfileRepo
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.InviteBean
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoData
import com.baijiahulian.maodou.ui.manager.ShowLevelManager
import com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterGet
import io.reactivex.Observable
import java.io.File

class ProfileViewModel(
        private val profileRepo: IProfileRepo
) : BaseViewModel() {

    class ProfileModel(
            val uid: String,
            val nickname: String,
            val gender: Int,
            val year: Int,
            val month: Int,
            val avatarUrl: String,
            val identity: Int
    )

    /**
     * Returns null when AuthManager holds no user. A null nickname or avatar becomes an empty
     * string, so callers can treat both as non-null.
     */
    fun loadUserInfo(): ProfileModel? {
        // The stored user keeps no birth year or month: both come back 0.
        return AuthManager.instance.userInfo?.let {
            ProfileModel(it.uid, it.nickName ?: "", it.sex, 0, 0, it.avatar ?: "", it.userType)
        }
    }


    fun saveUserInfo(
            uid: String, nickname: String, firstLogin: Int,
            gender: Int, year: Int, month: Int, file: File,grade: Int
    ): Observable<UserEditResponseData> {
        // Store the edited profile locally once the server confirms it
        return profileRepo.editUserInfo(uid, nickname, firstLogin, gender, year, month, file,grade).doOnNext {
            XLog.instance.debug("editUserInfoResponse:$it")
            AuthManager.instance.userInfo = it.userInfo
            // The token is taken from the new user info, so it stays paired with the user written
            // just above.
            AuthManager.instance.wxTokenModel = it.userInfo.wxTokenModel
            // The response's grade sets the show level, so any later reads of that level follow
            // this edit.
            ShowLevelManager.instance.setShowLevel(it.userInfo.grade)
        }
    }

    fun getUserInfo():Observable<UserInfoData>{
        return profileRepo.getUserInfo(AuthManager.instance.userId)
    }

    fun oppoLoginOut(uid: String): Observable<HttpResponse<Any>> {
        return profileRepo.oppoLoginOut(uid)
    }

    fun getInviteScanInfo(): Observable<InviteBean> {
        // This invite/share call and the next two pass through ApiTransformer, while getUserInfo,
        // getPopTransfer and inviteShareReport return the repo's stream directly.
        return profileRepo.getInviteScanInfo().compose(ApiTransformer())
    }

    fun getShareWord(shareId: Int?): Observable<ShareWordBean> {
        return profileRepo.getShareWord(shareId).compose(ApiTransformer())
    }

    fun getInvitePoster(): Observable<PosterGet> {
        return profileRepo.getInvitePoster(AuthManager.instance.userId).compose(ApiTransformer())
    }

    fun getPopTransfer(): Observable<Map<String, CommonRouteDialogBean>> {
        return profileRepo.getPopTransfer(AuthManager.instance.userId)
    }

    fun inviteShareReport(): Observable<Any?> {
        return profileRepo.inviteShareReport(AuthManager.instance.userId)
    }

    fun reportVerifyParentSuccess(
        eventId: Int,
    ): Observable<Any> {
        // Without a logged-in user, phone, uid and userId fall back to empty strings and the
        // report is still sent.
        val phone  = AuthManager.instance.userInfo?.phone?:""
        val uid = AuthManager.instance.userInfo?.uid ?: ""
        val userId = AuthManager.instance.userInfo?.userId ?: ""
        // shareType is always 0.
        return profileRepo.reportVerifyParentSuccess(
            eventId = eventId,
            phone = phone,
            uid =  uid,
            userId = userId,
            shareType = 0,
        )
    }
}
