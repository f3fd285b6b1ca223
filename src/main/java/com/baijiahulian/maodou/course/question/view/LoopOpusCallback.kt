/*
 * Polls the upload state of one request and routes each reply to the owning QRecordView: it
 * finishes the flow, shows a failure dialog, or asks again. Retries go through questionHandler
 * after 2 seconds and pass this same callback back to loopOpus, so polling goes on until status 1
 * or 2 arrives, or stops silently if the handler or listener is null.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.GrowingIOUtil
import org.greenrobot.eventbus.EventBus

/**
 * <轮询上传状态，未完成时 2 秒后再次查询>
 */
class LoopOpusCallback(val recordView: QRecordView, val requestId: String) : LoopOpusInterface {
    override fun onSuccess(status: Int, gotoNext: Boolean) {
        // 1 上传成功，2 上传失败，其余状态 2 秒后重新查询
        when (status) {
            1 -> {
                XLog.debug("QRecordView", "onSuccess: UPLOAD_STATUS_SUCCESS")
                // Playback stops and the scoring spinner hides whether or not the flow advances;
                // gotoNext only adds the handler message, the report and the player release.
                recordView.resultAudioExoPlayer?.stop()
                recordView.resultVideoExoPlayer?.stop()
                EventBus.getDefault().post(CourseActivity.UpdateCourseEvent())
                recordView.showHideScoringLoading(false)
                if (gotoNext) {
                    recordView.questionHandler?.sendEmptyMessage(10011)
                    GrowingIOUtil.report("browse_study_report", Constants.courseTitleForReport.substringBefore("_") + "互动阅读")
                    recordView.releasePlayer()
                }
            }
            2 -> recordView.showUploadFailedDialog()
            else -> {
                recordView.questionHandler?.postDelayed({
                    recordView.qListener?.loopOpus(requestId, this)
                }, 2000L)
            }
        }
    }

    override fun onFailed() {
        // A failed query is handled like an unfinished one and retried after 2 seconds.
        recordView.questionHandler?.postDelayed({
            recordView.qListener?.loopOpus(requestId, this)
        }, 2000L)
    }
}
