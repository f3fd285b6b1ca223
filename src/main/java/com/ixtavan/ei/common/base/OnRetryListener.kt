/*
 * Declares one retry callback that BaseActivity forwards to its onRetry hook.
 */
package com.ixtavan.ei.common.base

interface OnRetryListener {
    /**
     * 全局的空布局、错误布局、网络错误布局点击事件监听
     */
    fun onRetry()
}
