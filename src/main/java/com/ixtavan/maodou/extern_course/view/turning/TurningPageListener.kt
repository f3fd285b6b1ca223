package com.ixtavan.maodou.extern_course.view.turning

/**
 * Told when a page turn ends; percent -1 is a turn forward, 1 back, 0 a turn given up.
 */
interface TurningPageListener {
    fun onTurningPageEnd(percent: Float) {
    }
}
