/*
 * Load-error contract whose two methods have empty defaults, so implementers override only what
 * they need.
 */
package com.ixtavan.maodou.extern_course.view

/**
 * 加载异常处理
 */
interface LoadErrorHandler {

    fun onError(errorType: Int) {}

    fun setOnLoadErrorClickListener(listener: LoadErrorClickListener) {}
}
