package com.ixtavan.maodou.extern_course.view.turning

/**
 * Null counts as allowed; only false blocks the turn.
 */
interface ITurningPageNext {


    /**
     * 返回 false 时不允许翻页
     */
    fun canDoNext(): Boolean?
}
