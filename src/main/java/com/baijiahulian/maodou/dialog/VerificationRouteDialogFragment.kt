package com.baijiahulian.maodou.dialog

import com.baijiahulian.maodou.viewmodel.CourseDataViewModel

/**
 * The route popup that asks the parent first (/dialog/verifiRouteDialog): RouteDialogFragment
 * showing the server's bean ("can_buy_bean": the pay page's pay-success popups and web alerts,
 * VerificationRouteActivity's popup), whose action always waits for the parent gate's digits,
 * whatever the bean's showParentVerify says.
 */
class VerificationRouteDialogFragment : RouteDialogFragment<CourseDataViewModel>() {
    override var showParentVerify: Boolean
        get() = true
        set(_) {}
}
