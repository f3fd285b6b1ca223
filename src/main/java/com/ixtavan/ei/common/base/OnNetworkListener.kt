/*
 * Declares a single callback for retrying after a network error.
 */
package com.ixtavan.ei.common.base

interface OnNetworkListener {
    /**
     * 网络错误重试事件
     */
    fun onNetworkRetry()
}
