package com.baijiahulian.maodou.ui.interfaces

/**
 * Told whether a work's audio and video were put together.
 */
interface SynthesisCallback {
    fun onSuccess()

    fun onFailed()
}
