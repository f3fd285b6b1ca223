/*
 * Serves the picture-book home screen by delegating to two Retrofit service interfaces and a
 * download helper, each call returning an RxJava Observable. The services are built lazily from
 * the shared RetrofitClient on first use. getPictureBooks, getPictureInviteInfo and getPoemInfo
 * read the current user id from AuthManager when called instead of taking it as a parameter.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.api.ConfigApi
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PicturePoemInfo
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.learntools.model.PictureApi
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelRespone
import io.reactivex.Observable

class PictureHomeRepo : IPictureHomeRepo {

    companion object {
        /**
         * The lazy delegate's default mode synchronizes first access, so concurrent callers get
         * the same instance.
         */
        val instance: PictureHomeRepo by lazy { PictureHomeRepo() }
    }

    /**
     * Built on first access, so creating the repo does no network setup.
     */
    private val configApi: ConfigApi by lazy {
        RetrofitClient.instance.createService(ConfigApi::class.java)
    }

    private val picApi: PictureApi by lazy {
        RetrofitClient.instance.createService(PictureApi::class.java)
    }

    override fun downloadResource(
        url: String,
        path: String
    ): Observable<DownloadUtil.DownloadState> {
        return DownloadUtil.download(url, path)
    }

    /**
     * The user id is read on each call, so it reflects whoever is signed in at that moment.
     */
    override fun getPictureBooks(level: Int): Observable<PictureModelRespone> {
        return picApi
            .getAllPictureBook(AuthManager.instance.userId, level)
            .compose(ApiTransformer())
    }

    override fun getConfig(uid: String): Observable<ConfigData> {
        // Only uid varies; the other two arguments are fixed at an empty string and 0.
        return configApi.getConfig("", 0, uid)
            .compose(ApiTransformer())
    }

    override fun getPictureInviteInfo(): Observable<PictureHomeInviteInfo> {
        return picApi.getPictureInviteInfo(AuthManager.instance.userId).compose(ApiTransformer())
    }

    override fun consumeTicket(
        uid: String,
        picBookId: String
    ): Observable<ConsumeTicketResponse> {
        return picApi.consumeTicket(uid, picBookId)
    }

    override fun queryReadTicket(uid: String, picBookId: String): Observable<QueryTicket> {
        return picApi.queryReadTicket(uid, picBookId).compose(ApiTransformer())
    }

    override fun getPoemInfo(picBookId: String): Observable<PicturePoemInfo> {
        return picApi.getPoemInfo(AuthManager.instance.userId, picBookId).compose(ApiTransformer())
    }
}
