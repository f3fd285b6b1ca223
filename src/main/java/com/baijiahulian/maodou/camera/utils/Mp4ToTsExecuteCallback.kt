/*
 * Passes a finished mobile-ffmpeg command's return code, with the output path and synthesis
 * callback, to FFMpegUtil.checkResult; the execution id is unused.
 */
package com.baijiahulian.maodou.camera.utils

import com.arthenica.mobileffmpeg.ExecuteCallback

class Mp4ToTsExecuteCallback(
    private val outputPath: String,
    private val callback: FFMpegUtil.SynthesisCallback
) : ExecuteCallback {
    override fun apply(executionId: Long, returnCode: Int) {
        FFMpegUtil.checkResult(returnCode, outputPath, callback)
    }
}
