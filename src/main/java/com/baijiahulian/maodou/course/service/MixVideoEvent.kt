/*
 * Carries the opus id of a mixed video; immutable.
 */
package com.baijiahulian.maodou.course.service

class MixVideoEvent(opusId: Int) {
    val opusId: Int

    init {
        this.opusId = opusId
    }
}
