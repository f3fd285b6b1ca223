/*
 * Single-method callback contract a caller implements to react to clicks.
 */
package com.ixtavan.maodou.extern_course.animation

interface ClickListener {
    fun onClick()
}
