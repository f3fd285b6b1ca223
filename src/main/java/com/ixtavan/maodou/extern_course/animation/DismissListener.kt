/*
 * Single-method callback contract a caller implements to handle a dismissal.
 */
package com.ixtavan.maodou.extern_course.animation

interface DismissListener {
    fun dismiss()
}
