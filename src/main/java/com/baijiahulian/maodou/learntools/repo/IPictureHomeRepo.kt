/*
 * Declares the picture home's data calls, each as an Observable. downloadResource emits
 * DownloadUtil.DownloadState values as the download goes on, rather than one final result.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.config.ConfigData
import com.ixtavan.ei.download.DownloadUtil
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PicturePoemInfo
import com.baijiahulian.maodou.data.vo.QueryTicket
import com.baijiahulian.maodou.learntools.model.PictureHomeInviteInfo
import com.baijiahulian.maodou.learntools.model.PictureModelRespone
import io.reactivex.Observable

interface IPictureHomeRepo {
    fun downloadResource(url: String, path: String): Observable<DownloadUtil.DownloadState>
    /**
     * getPictureBooks, getPictureInviteInfo and getPoemInfo take no uid, though their PictureApi
     * calls need one, so the implementation supplies it.
     */
    fun getPictureBooks(level: Int): Observable<PictureModelRespone>
    fun getConfig(uid: String): Observable<ConfigData>
    fun getPictureInviteInfo(): Observable<PictureHomeInviteInfo>
    fun consumeTicket(uid: String, picBookId: String): Observable<ConsumeTicketResponse>
    fun queryReadTicket(uid: String, picBookId: String): Observable<QueryTicket>
    fun getPoemInfo(picBookId: String): Observable<PicturePoemInfo>
}
