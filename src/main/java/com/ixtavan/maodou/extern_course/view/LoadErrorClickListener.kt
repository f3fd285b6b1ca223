/*
 * Callback for a click on a load-error view; it receives the error type.
 */
package com.ixtavan.maodou.extern_course.view

/**
 * 加载异常对外回调
 */
interface LoadErrorClickListener {

    /**
     * Called with the error type of the error view that was clicked.
     */
    fun onErrorClick(errorType: Int)
}
