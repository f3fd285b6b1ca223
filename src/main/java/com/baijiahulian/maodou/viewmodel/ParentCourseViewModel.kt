package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.data.vo.CommonRouteDialogBean
import io.reactivex.Observable

/**
 * The parent course screen's data: the popups the server keeps for it by name (the retain popup
 * shown on leaving is "parentsCourseRetainPop").
 */
class ParentCourseViewModel : BaseViewModel() {

    fun getPopTransferData(): Observable<Map<String, CommonRouteDialogBean>> =
        CourseDataRepo.instance.getPopTransfer(AuthManager.instance.userId)
}
