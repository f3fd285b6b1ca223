/*
 * Each call is a Retrofit declaration that returns an RxJava Observable. Most wrap their payload
 * in HttpResponse, while consumeTicket and readReport return their body unwrapped. Lookups send
 * their arguments as URL query parameters, ticket use and the read report send form fields, and
 * the recite report is a multipart upload. Every call except the upload names uid as its own
 * parameter.
 */
package com.baijiahulian.maodou.learntools.model

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.PicturePoemInfo
import com.baijiahulian.maodou.data.vo.QueryTicket
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * The picture books: the books of a level, the member's invite, read tickets and a book's poem;
 * reading and reciting reports and the recite record.
 */
interface PictureApi {

    @GET("/api/feihua/v1/picBook/list")
    fun getAllPictureBook(@Query("uid") uid: String, @Query("level") level: Int): Observable<HttpResponse<PictureModelRespone>>

    @GET("/api/feihua/v1/picBook/inviteInfo")
    fun getPictureInviteInfo(@Query("uid") uid: String): Observable<HttpResponse<PictureHomeInviteInfo>>

    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/consumeTicket")
    fun consumeTicket(@Field("uid") uid: String, @Field("picBookId") picBookId: String): Observable<ConsumeTicketResponse>

    @GET("/api/feihua/v1/picBook/queryTicket")
    fun queryReadTicket(@Query("uid") uid: String, @Query("picBookId") picBookId: String): Observable<HttpResponse<QueryTicket>>

    @GET("/api/feihua/v1/picBook/poemInfo")
    fun getPoemInfo(@Query("uid") uid: String, @Query("picBookId") picBookId: String): Observable<HttpResponse<PicturePoemInfo>>

    /**
     * picBookId is an Int here but a String in the other calls.
     */
    @GET("/api/feihua/v1/picBook/reciteRecord")
    fun pictureReciteRecordQuery(@Query("uid") uid: String, @Query("picBookId") picBookId: Int): Observable<HttpResponse<PictureReciteResult>>

    /**
     * The response is typed Any, so no response model is bound to this report.
     */
    @FormUrlEncoded
    @POST("/api/feihua/v1/picBook/readReport")
    fun readReport(@Field("uid") uid: String, @Field("sessionId") sessionId: String, @Field("picBookId") picBookId: String): Observable<Any>

    @Multipart
    @POST("/api/feihua/v1/picBook/reciteReport")
    fun wonderfulWorkUpload(@PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part): Observable<HttpResponse<PictureReciteResult>>
}
