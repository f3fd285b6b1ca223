/*
 * Implements UserLevelRepo by handing each call to a LoginApi Retrofit service and passing every
 * resulting Observable through ApiTransformer. editUserInfo turns its arguments into string form
 * fields, then chooses between two endpoints depending on whether an avatar file exists on disk.
 * The singleton and its service are created lazily and shared by all callers.
 */
package com.baijiahulian.maodou.level.model.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RequestBodyUtil
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.UserEditResponseData
import com.baijiahulian.maodou.data.api.LoginApi
import com.baijiahulian.maodou.level.model.vo.FetchUserLevel
import com.baijiahulian.maodou.level.model.vo.GradeListResponse
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UserLevelRepoImpl : UserLevelRepo {

    companion object {
        /**
         * Built on first access; every caller shares this one object and therefore one loginApi.
         */
        val instance: UserLevelRepo by lazy { UserLevelRepoImpl() }
    }

    /**
     * The Retrofit service is created on first use rather than when the repo is constructed.
     */
    private val loginApi by lazy { RetrofitClient.instance.createService(LoginApi::class.java) }

    override fun fetchUserLevelList(): Observable<FetchUserLevel> {
        return loginApi.getFetchUserLevelList().compose(ApiTransformer())
    }

    override fun editUserInfo(
        uid: String,
        nickname: String,
        firstLogin: Int,
        gender: Int,
        year: Int,
        month: Int,
        file: File?,
        userLevel:Int,
        grade:Int
    ): Observable<UserEditResponseData> {
        // linkedMapOf keeps insertion order, so the fields keep the order written below. Ints
        // become decimal strings, so year 2015 is sent as "2015".
        val params = linkedMapOf<String, String>()
        params["uid"] = uid
        params["nickname"] = nickname
        params["firstLogin"] = "$firstLogin"
        params["gender"] = "$gender"
        params["year"] = "$year"
        params["month"] = "$month"
        params["userLevel"] = "$userLevel"
        params["grade"] = "$grade"

        val requestParams = RequestBodyUtil.toRequestBodies(params)

        // An existing avatar file is uploaded as a multipart part alongside the form fields
        return if (file != null && file.exists()) {
            val imageRequestBody:RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"),file)
            // The part is named "avatar_url" and keeps the file's own name as its filename.
            val imageBody:MultipartBody.Part = MultipartBody.Part.createFormData("avatar_url",file.name,imageRequestBody)
            loginApi.editUserInfoWithFile(requestParams,imageBody).compose(ApiTransformer())
        } else {
            // Reached when file is null or points to a missing path. The edit still goes out, just
            // without an avatar, and no error is raised.
            loginApi.editUserInfo(requestParams).compose(ApiTransformer())
        }
    }

    override fun getGradeList(): Observable<GradeListResponse> {
        return loginApi.getGradeList().compose(ApiTransformer())
    }
}
