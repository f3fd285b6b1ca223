/*
 * Carries the opus id of a dynamic audio item; immutable.
 */
package com.baijiahulian.maodou.course.service

class DynamicAudioEvent(opusId: Int) {
    val opusId: Int

    init {
        this.opusId = opusId
    }
}
