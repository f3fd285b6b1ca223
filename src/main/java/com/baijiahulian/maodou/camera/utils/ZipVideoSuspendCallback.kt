/*
 * Turns a synthesis callback into a Boolean coroutine result: success resumes with true and
 * failure with false, logging each outcome; the output path is discarded.
 */
package com.baijiahulian.maodou.camera.utils

import com.ixtavan.ei.common.utils.XLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ZipVideoSuspendCallback(private val continuation: Continuation<Boolean>) : FFMpegUtil.SynthesisCallback {
    override fun onSuccess(output: String?) {
        XLog.info("FFMPEGUTIL", "zipVideo onSuccess")
        continuation.resume(true)
    }

    override fun onFailed() {
        XLog.info("FFMPEGUTIL", "zipVideo onFail")
        continuation.resume(false)
    }
}
