/*
 * Serves paged works lists by passing uid and page number straight to IWorksRepo and returning its
 * Observable unchanged.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.repo.IWorksRepo
import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

class WorksViewModel(
        private val worksRepo: IWorksRepo
) : BaseViewModel() {

    fun getWorksList(uid: String, pageNo: Int): Observable<Works> {
        return worksRepo.getWorksList(uid, pageNo)
    }
}
