package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.InviteBean
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoData
import com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterGet
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.user.UserEditResponseData
import io.reactivex.Observable
import java.io.File

/**
 * The user's profile (edit, refresh, log out) and the invite page's data (scan info, share words,
 * posters, popups, share reports), as ProfileRepo gets them from the backend.
 */
interface IProfileRepo {
    fun editUserInfo(uid: String, nickname: String, firstLogin: Int, gender: Int, year: Int, month: Int, file: File, grade: Int): Observable<UserEditResponseData>

    fun getUserInfo(uid: String): Observable<UserInfoData>

    fun oppoLoginOut(uid: String): Observable<HttpResponse<Any>>

    fun getInviteScanInfo(): Observable<HttpResponse<InviteBean>>

    fun getShareWord(shareId: Int?): Observable<HttpResponse<ShareWordBean>>

    fun getInvitePoster(uid: String): Observable<HttpResponse<PosterGet>>

    fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>>

    fun inviteShareReport(uid: String): Observable<Any?>

    fun reportVerifyParentSuccess(eventId: Int, phone: String, uid: String, userId: String, shareType: Int?): Observable<Any>
}
