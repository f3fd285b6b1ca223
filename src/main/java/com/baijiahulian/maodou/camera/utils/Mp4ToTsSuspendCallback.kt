/*
 * Resumes a coroutine with the output path on success, and with an empty string on failure or null
 * output.
 */
package com.baijiahulian.maodou.camera.utils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class Mp4ToTsSuspendCallback(private val continuation: Continuation<String?>) : FFMpegUtil.SynthesisCallback {
    override fun onSuccess(output: String?) {
        continuation.resume(output.orEmpty())
    }

    override fun onFailed() {
        continuation.resume("")
    }
}
