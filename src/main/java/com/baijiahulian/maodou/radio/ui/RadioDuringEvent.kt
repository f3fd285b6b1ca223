/*
 * Immutable pair of Long values, a duration and a current time, fixed at construction.
 */
package com.baijiahulian.maodou.radio.ui

class RadioDuringEvent {
    val duringTime: Long
    val currentTime: Long

    constructor(duringTime: Long, currentTime: Long) {
        this.duringTime = duringTime
        this.currentTime = currentTime
    }
}
