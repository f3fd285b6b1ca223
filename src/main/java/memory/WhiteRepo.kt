/*
 * Builds the Retrofit service once per repository instance, and uses ApiTransformer to turn the
 * HttpResponse-wrapped stream into a bare CardBean list.
 */
package memory

import io.reactivex.Observable
import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.course.review_class.CardBean

class WhiteRepo {

    private var whiteApi = RetrofitClient.instance.reset().createService(WhiteApi::class.java)

    fun getAllCard(): Observable<List<CardBean>> = whiteApi.getAllCard().compose(ApiTransformer())

}
