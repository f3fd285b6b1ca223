/*
 * Optional resume and pause callbacks; both default to doing nothing.
 */
package com.ixtavan.maodou.extern_course.view.turning

interface ITurningPageViewPagerLifecycle {

    /**
     * 页面获得焦点的时候执行
     */
    fun onResume() {
    }

    /**
     * 失去焦点的时候执行
     */
    fun onPause() {
    }

}
