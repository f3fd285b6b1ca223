/*
 * Handles the end of audio synthesis on the UI thread. Both outcomes clear hasClickUploaded so
 * upload can be triggered again; success continues with uploadWords, and failure hides the scoring
 * spinner and shows the upload-failed dialog.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.ui.interfaces.SynthesisCallback
import com.growingio.android.sdk.utils.ThreadUtils

/**
 * <合成结果回调>
 */
class SynthesisResultCallback(val recordView: QRecordView) : SynthesisCallback {
    override fun onSuccess() {
        XLog.debug("QRecordView", "onSuccess:synthesis ")
        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.uploadWords()
        }
    }

    override fun onFailed() {
        XLog.debug("QRecordView", "synthesis: onFailed")
        ThreadUtils.runOnUiThread {
            recordView.hasClickUploaded = false
            recordView.showHideScoringLoading(false)
            recordView.showUploadFailedDialog()
        }
    }
}
