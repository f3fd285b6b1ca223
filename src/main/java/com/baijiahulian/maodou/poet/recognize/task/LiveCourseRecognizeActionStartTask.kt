/*
 * Logs the start of a task named by tag; run does no other work.
 */
package com.baijiahulian.maodou.poet.recognize.task

import com.ixtavan.ei.common.utils.XLog

class LiveCourseRecognizeActionStartTask(private val tag: String) : NodeTask() {
    companion object {
        private const val TAG = "LiveCourseRecognizeActionStartTask"
    }

    /**
     * Makes onCancel log only on the first cancel; later calls return early.
     */
    private var canceled = false

    override suspend fun run() {
        XLog.d(TAG, "$tag  start")

    }

    override fun onCancel() {
        if (canceled) {
            return
        }
        canceled = true
        XLog.d(TAG, "$tag startTask onCancel")

    }


}
