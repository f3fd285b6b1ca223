package com.baijiahulian.maodou.radio.poem

/**
 * Told when the radio has played past its time budget: playback is stopped, then the notice shown.
 */
interface OverTimeListener {
    fun showOverTimeDialog()

    fun stopPlayForOverTime()
}
