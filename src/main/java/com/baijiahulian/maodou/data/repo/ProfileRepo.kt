/*
 * Wraps LoginApi user-profile calls behind IProfileRepo, exposed as one lazily created shared
 * instance. Each method forwards its arguments to a single LoginApi call. Some compose
 * ApiTransformer onto the result, while those returning HttpResponse wrappers or
 * reportVerifyParentSuccess hand back the raw Observable unchanged. Only editUserInfo builds its
 * own request body, choosing a multipart upload when the given file exists.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.HttpResponse
import com.ixtavan.ei.common.http.RequestBodyUtil
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import com.baijiahulian.maodou.data.vo.InviteBean
import com.baijiahulian.maodou.data.vo.ShareWordBean
import com.baijiahulian.maodou.data.vo.UserInfoData
import com.baijiahulian.maodou.ui.transfer_introduction.bean.PosterGet
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileRepo : IProfileRepo {

    /**
     * Built on first use from the shared RetrofitClient, so no service is created until a method
     * is called.
     */
    private val loginApi by lazy { RetrofitClient.instance.createService(LoginApi::class.java) }

    override fun editUserInfo(uid: String, nickname: String, firstLogin: Int, gender: Int, year: Int, month: Int, file: File, grade: Int): Observable<UserEditResponseData>{
        // Every field is sent as a string, so numeric arguments are converted first; for example,
        // gender 1 becomes "1".
        val mapBody = mutableMapOf("uid" to uid,
                "nickname" to nickname,
                "firstLogin" to firstLogin.toString(),
                "gender" to gender.toString(),
                "year" to year.toString(),
                "month" to month.toString(),
                "grade" to grade.toString())
        val requestBody = RequestBodyUtil.toRequestBodies(mapBody)
        // Existence is checked at call time. When the file is missing, the plain editUserInfo
        // endpoint is called and the file argument is ignored.
        return if (file.exists()) {
            val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            // The file goes under the form field "avatar_url" with its own file name, as
            // octet-stream bytes.
            val bodyPart = MultipartBody.Part.createFormData("avatar_url", file.name, requestFile)
            loginApi.editUserInfoWithFile(requestBody, bodyPart)
                    .compose(ApiTransformer())
        } else {
            loginApi.editUserInfo(requestBody)
                    .compose(ApiTransformer())
        }
    }

    override fun getUserInfo(uid: String): Observable<UserInfoData> {
        return loginApi.getUserInfo(uid)
                .compose(ApiTransformer())
    }

    /**
     * No transformer is applied here, so callers receive the whole HttpResponse and must check it
     * themselves.
     */
    override fun oppoLoginOut(uid: String): Observable<HttpResponse<Any>> {
        return loginApi.oppoLoginOut(uid)
    }

    override fun getInviteScanInfo(): Observable<HttpResponse<InviteBean>> {
        // The uid comes from the current user and is null when userInfo is null. It is passed on
        // unchecked.
        return loginApi.getInviteScanInfo(AuthManager.instance.userInfo?.uid)
    }

    override fun getShareWord(shareId: Int?): Observable<HttpResponse<ShareWordBean>> {
        return loginApi.getShareWord(shareId)
    }

    override fun getInvitePoster(uid: String): Observable<HttpResponse<PosterGet>> {
        return loginApi.getInvitePoster(uid)
    }

    override fun getPopTransfer(uid: String): Observable<Map<String, CommonRouteDialogBean>> {
        return loginApi.getPopTransfer(uid)
            .compose(ApiTransformer())
    }

    override fun inviteShareReport(uid: String): Observable<Any?> {
        return loginApi.inviteShareReport(uid)
            .compose(ApiTransformer())
    }

    override fun reportVerifyParentSuccess(eventId: Int, phone: String, uid: String, userId: String, shareType: Int?): Observable<Any> {
        return loginApi.reportVerifyParentSuccess(eventId, phone, uid, userId, shareType)
    }

    companion object {
        /**
         * Created lazily on first access, the same way as the other repository instances.
         */
        val instance: IProfileRepo by lazy { ProfileRepo() }
    }
}
