/*
 * Retrofit service with one GET call that emits an HttpResponse-wrapped CardBean list as an RxJava
 * Observable.
 */
package memory

import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.course.review_class.CardBean
import io.reactivex.Observable
import retrofit2.http.GET

interface WhiteApi {

    @GET("/api/feihua/v1/memory/listForWhiteUser")
    fun getAllCard(): Observable<HttpResponse<List<CardBean>>>

}
