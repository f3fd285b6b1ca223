package memory

import an.c.f_2
import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.course.review_class.CardBean
import io.reactivex.Observable

interface WhiteApi {

    /**
     * Takes no arguments, so every call requests the same path and list.
     */
    @f_2(a = "/api/feihua/v1/memory/listForWhiteUser")
    fun getAllCard(): Observable<HttpResponse<List<CardBean>>>

}
