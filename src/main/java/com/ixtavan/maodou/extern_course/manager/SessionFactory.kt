/*
 * Holds one lazily created shared registry of integer session types, each marked with the value 1.
 */
package com.ixtavan.maodou.extern_course.manager

/**
 * @Description SessionFactory
 */
class SessionFactory {
    val sessionMap: MutableMap<Int, Int> = mutableMapOf()

    fun regiestSessionType(type: Int) {
        sessionMap[type] = 1
    }

    companion object {
        val instance: SessionFactory by lazy { SessionFactory() }
    }
}
