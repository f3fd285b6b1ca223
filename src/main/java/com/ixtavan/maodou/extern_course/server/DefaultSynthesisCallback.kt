package com.ixtavan.maodou.extern_course.server

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.cinterface.SynthesisCallback

/**
 * Logs how an ffmpeg job ended; what follows checks the output file itself.
 */
class DefaultSynthesisCallback : SynthesisCallback {
    override fun onSuccess() {
        XLog.debug("MediaTaskService", "media job done")
    }

    override fun onFailed() {
        XLog.debug("MediaTaskService", "media job failed")
    }
}
