package com.ixtavan.maodou.extern_course.server

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.media.MediaDirs
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Cuts the piece of a read-poem recording that belongs to one question: the recording is
 * levelled, the span from cutStartTime to cutEndTime (ms) is cut and padded with silence up to
 * the next question's post time, and CutAudioFileComplete is posted with the piece.
 */
class CutReadPoemTask(
    private val inputPath: String,
    private val questionId: Int,
    private val qTypeId: Int,
    private val questionOrder: Int,
    private val cutEndTime: Int,
    private val cutStartTime: Int,
    private val nextPostTime: Long,
    private val audioRealDuring: Long,
    private val targetPath: String,
    private val isLast: Boolean,
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        FFMpegUtil.dynamicBalanceVoice(
            inputPath, MediaDirs.cutOutputName(questionOrder, qTypeId, questionId), -17.0, ".wav",
            object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    if ((cutEndTime - cutStartTime <= 0) && (nextPostTime - audioRealDuring <= 0)) {
                        // nothing to cut: the recording is the piece
                        if (!FileUtils2.copy(File(output ?: inputPath), targetPath)) {
                            XLog.debug("MediaTaskService", "文件copy失败")
                        }
                    } else {
                        MediaUtils.cutAudio(
                            output ?: inputPath,
                            (cutStartTime / 1000.0).toString(),
                            (cutEndTime - cutStartTime) / 1000.0,
                            (nextPostTime - audioRealDuring) / 1000.0,
                            targetPath,
                            DefaultSynthesisCallback()
                        )
                    }
                    val duration = MediaUtil.getMediaDuring(targetPath)
                    EventBus.getDefault().post(CutAudioFileComplete(isLast, questionId, targetPath, duration))
                }

                override fun onFailed() {
                    XLog.debug("MediaTaskService", "dynamicBalanceVoice.onFailed")
                    onSuccess(null)
                }
            })
    }
}
