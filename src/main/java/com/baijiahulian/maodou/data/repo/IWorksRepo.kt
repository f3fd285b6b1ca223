/*
 * Declares a repository contract that emits a user's works for a requested page as an RxJava
 * Observable.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

interface IWorksRepo {

    fun getWorksList(uid: String, pageNo: Int): Observable<Works>

}
