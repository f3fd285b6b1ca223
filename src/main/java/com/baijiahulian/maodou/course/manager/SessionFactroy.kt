/*
 * Keeps a process-wide, insertion-ordered record of registered session types.
 */
package com.baijiahulian.maodou.course.manager

class SessionFactroy {
    val sessionMap: MutableMap<Int, Int> = linkedMapOf<Int, Int>()

    fun regiestSessionType(type: Int) {
        // Registering again keeps the type's first position.
        sessionMap[type] = 1
    }


    companion object {
        val instance: SessionFactroy by lazy { SessionFactroy() }
    }
}
