/*
 * Runs queued media jobs: mixing a recorded audio track into a video, trimming an audio clip after
 * a balancing pass, and uploading a finished file to object storage. onHandleWork reads the work
 * item's Bundle and passes its values to private helpers. The mix and trim helpers start
 * coroutines on GlobalScope, and the mix coroutine may then call uploadFile itself. The trim path
 * posts a CutAudioFileComplete event on EventBus instead of uploading. uploadFile builds every
 * storage key, and only it reports an upload and deletes the file and the shared audio and video
 * directories.
 */
package com.ixtavan.maodou.extern_course.server

import android.content.Intent
import android.os.Bundle
import androidx.core.app.CommonJobIntentService
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.maodou.extern_course.cinterface.SynthesisCallback
import com.ixtavan.maodou.extern_course.repo.CourseDataRepo
import com.ixtavan.maodou.extern_course.media.MediaDirs
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import java.io.File
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus

/**
 * Work items carry a Bundle under the "bundle" extra, and its "task" string picks the branch.
 * Processing runs in coroutines on Dispatchers.IO, and onHandleWork waits for those coroutines
 * to complete.
 */
class ExternalMediaTaskService : CommonJobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // A work item with no Bundle is dropped silently, and a missing task string becomes "",
        // which matches no branch, so nothing runs.
        val bundle = intent.getBundleExtra("bundle") ?: return
        val taskType = bundle.getString("task") ?: ""
        XLog.error("MediaTaskService", "onHandleIntent: $taskType")
        when (taskType) {
            "mix_audio_and_video" -> {
                runBlocking { mixAudioAndVideo(bundle).join() }
            }
            "cut" -> {
            }
            "mix_audio" -> {
                val bundle = intent.getBundleExtra("bundle") ?: return
                val videoTotalDuring = bundle.getLong("video_total_during", 0L)
                // The unchecked cast throws if the delay_map extra holds something other than a
                // HashMap; a missing extra gives null, and the cast to a non-null type then throws
                // too.
                val delayMap = bundle.getSerializable("delay_map") as HashMap<Int, Long>
                val idList = bundle.getIntegerArrayList("id_list") ?: arrayListOf()
                val typeList = bundle.getIntegerArrayList("type_list") ?: arrayListOf()
                val orderList = bundle.getIntegerArrayList("order_list") ?: arrayListOf()
                val uploadFileType = bundle.getInt("type")
                val courseId = bundle.getString("course_id")
                val opusId = bundle.getInt("opus_id")
                val videoPath = bundle.getString("video_path")
                val timestamp = bundle.getLong("cut_timestamp")
                val outputPath = bundle.getString("output_path")
                val sessionId = bundle.getInt("session_id")
            }
            "cut_read_poem_item" -> {
                // Missing paths fall back to "", while missing numbers and flags fall back to 0 or
                // false, as Bundle getters do.
                val audioOriginPath = bundle.getString("audio_path") ?: ""
                val id = bundle.getInt("cut_question_id")
                val type = bundle.getInt("cut_question_type")
                val order = bundle.getInt("cut_question_order")
                val cutStartTime = bundle.getInt("crop_start_time")
                val cutEndTime = bundle.getInt("crop_time")
                val nextPostTime = bundle.getLong("cut_nextpost_time")
                val audioRealDuring = bundle.getLong("cut_timestamp")
                val audioOutputPath = bundle.getString("output_path") ?: ""
                val isLast = bundle.getBoolean("is_last")
                // join waits for the launched coroutine, but the trim itself finishes inside the
                // balance callback, so the event may be posted after this call returns.
                runBlocking { doTaskCutReadPoemItem(
                    audioOriginPath, id, type, order, cutStartTime, cutEndTime, nextPostTime, audioRealDuring,
                    audioOutputPath, isLast
                ).join() }
            }
            "mix_video" -> {
                // An absent video_path becomes "", and uploadFile then returns at once without
                // uploading.
                val filePath = bundle.getString("video_path") ?: ""
                val courseId = bundle.getString("course_id") ?: ""
                val opusId = bundle.getInt("opus_id")
                val uploadFileType = bundle.getInt("type")
                // Defaults to true, so senders must set task_need_delete to false explicitly to
                // keep the files.
                val deleteFolder = bundle.getBoolean("task_need_delete", true)
                XLog.debug(
                    "MediaTaskService",
                    "videoPath : ${filePath}  opusId: $opusId  uploadFileType : ${uploadFileType} courseId: ${courseId}"
                )
                // The upload passes the task_need_delete flag, so when it is true success here also
                // reports the file and clears the audio and video directories.
                runBlocking(Dispatchers.IO) {
                    uploadFile(filePath, uploadFileType, opusId, courseId, deleteFolder)
                }
            }
        }
    }

    /**
     * The returned Job is what onHandleWork joins. Every Bundle value is read inside the coroutine
     * on the IO dispatcher.
     */
    private fun mixAudioAndVideo(bundle: Bundle) = GlobalScope.launch(Dispatchers.IO) {
        val audioPath = bundle.getString("audio_path") ?: ""
        val videoPath = bundle.getString("video_path") ?: ""
        val audioRealDuring = bundle.getLong("cut_timestamp")
        val outputPath = bundle.getString("output_path") ?: ""
        val opusId = bundle.getInt("opus_id", 0)
        // The two-argument getString returns "0" when course_id is missing or null, so courseId is
        // never null here.
        val courseId = bundle.getString("course_id", "0")
        val type = bundle.getInt("type")
        // Upload is on unless the sender sets task_auto_upload to false.
        val needUploadTask = bundle.getBoolean("task_auto_upload", true)
        val sessionId = bundle.getInt("session_id", 0)
        // The callback only logs. Control reaches the upload step once doTaskMixVideoAndAudio
        // returns, and nothing here reads the callback's result.
        doTaskMixVideoAndAudio(
            audioPath,
            videoPath,
            audioRealDuring,
            outputPath,
            object : SynthesisCallback {
                override fun onSuccess() {
                    XLog.debug("MediaTaskService", "跟读作品合成成功")
                }

                override fun onFailed() {
                    XLog.debug("MediaTaskService", "跟读作品合成失败")
                }
            })
        if (type == 6) {
            XLog.debug("MediaTaskService", "读古诗背诵作品合成成功")
        }
        if (!needUploadTask) {
            XLog.debug("MediaTaskService", "不需要自动上传")
            return@launch
        }
        // deleteFolder is false on this path, so uploadFile stops after the upload: it does not
        // report the file or delete anything. For example, type 1 with opusId 15 is stored under
        // ops_video_mix/<userId>/15/video.mp4 and left on disk.
        uploadFile(outputPath, type, opusId, courseId, false)
    }

    /**
     * 根据路径合成视频和音频
     */
    private suspend fun doTaskMixVideoAndAudio(
        audioPath: String,
        videoPath: String,
        audioRealDuring: Long,
        outputPath: String,
        listener: SynthesisCallback
    ) {
        // Video comes first in this call and audio second, the reverse of this method's parameter
        // order.
        MediaUtils.mixAudioAndVideo(
            videoPath, audioPath, audioRealDuring,
            outputPath, listener
        )
    }

    /**
     *动态均衡处理
     */
    private fun doTaskCutReadPoemItem(
        audioOriginPath: String,
        id: Int,
        type: Int,
        order: Int,
        cutStartTime: Int,
        cutEndTime: Int,
        nextPostTime: Long,
        audioRealDuring: Long,
        audioOutputPath: String,
        isLast: Boolean
    ) = GlobalScope.launch(Dispatchers.IO) {
        // The balanced file is named from order, type and id. If balancing fails, the unbalanced
        // original is used instead.
        FFMpegUtil.dynamicBalanceVoice(
            audioOriginPath,
            MediaDirs.cutOutputName(order, type, id), -17.0, ".wav",
            object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(balancePath: String?) {
                    // A plain copy is made only when both differences are zero or negative. If
                    // just one is, the cut branch runs with that value at zero or below. For
                    // example, start 3000 and end 3000 with nextPostTime 9000 and audioRealDuring
                    // 7000 give a cut length of 0.0 and a third value of 2.0.
                    if ((cutEndTime - cutStartTime <= 0) && (nextPostTime - audioRealDuring <= 0)) {
                        XLog.debug(
                            "MediaTaskService",
                            "文件需剪切时长异常，直接copy文件 ${(cutEndTime - cutStartTime) / 1000.0}  ${(nextPostTime - audioRealDuring).toDouble() / 1000}"
                        )
                        val copy = FileUtils2.copy(File(balancePath ?: audioOriginPath), audioOutputPath)
                        if (copy) {
                            XLog.debug("MediaTaskService", "copy文件成功，延迟音频")
                            MediaUtil.getMediaDuring(audioOutputPath)
                        } else {
                            XLog.debug("MediaTaskService", "文件copy失败")
                        }
                    } else {
                        XLog.debug(
                            "MediaTaskService",
                            "音频剪切时间正常 ${(cutEndTime - cutStartTime) / 1000.0}  ${(nextPostTime - audioRealDuring).toDouble() / 1000}"
                        )
                        // Times are divided by 1000.0 before the call. Start 2000 and end 5000
                        // give start "2.0" and length 3.0, and nextPostTime 8000 minus
                        // audioRealDuring 6000 gives 2.0.
                        MediaUtils.cutAudio(
                            balancePath ?: audioOriginPath,
                            (cutStartTime / 1000.0).toString(),
                            (cutEndTime - cutStartTime) / 1000.0,
                            (nextPostTime - audioRealDuring) / 1000.0,
                            audioOutputPath,
                            object : SynthesisCallback {
                                override fun onSuccess() {
                                    XLog.debug("MediaTaskService", "MediaUtils.cutAudio : onSuccess")
                                }

                                override fun onFailed() {
                                    XLog.debug("MediaTaskService", "MediaUtils.cutAudio : onFailed")
                                }
                            }
                        )
                    }
                    // The duration is measured after either branch, and the event is posted
                    // whether the copy or cut reported success or failure. Listeners therefore get
                    // one CutAudioFileComplete per item, with isLast marking the final one.
                    val audioDuration = MediaUtil.getMediaDuring(audioOutputPath)
                    EventBus.getDefault().post(
                        CutAudioFileComplete(
                            isLast,
                            id,
                            audioOutputPath,
                            audioDuration
                        )
                    )
                    XLog.debug("MediaTaskService", "real during : $audioDuration")
                }

                // On balance failure the original is cut, so CutAudioFileComplete is still posted.
                override fun onFailed() {
                    XLog.debug("MediaTaskService", "dynamicBalanceVoice.onFailed")
                    onSuccess(null)
                }
            })
    }

    private suspend fun uploadFile(
        filePath: String?,
        uploadType: Int,
        opusId: Int,
        courseId: String,
        deleteFolder: Boolean
    ) {
        XLog.debug(
            "MediaTaskService",
            "uploadFile : ${filePath}  uploadType : $uploadType  opusId : $opusId"
        )
        // Null or empty paths return before anything is logged as missing or uploaded.
        if (filePath.isNullOrEmpty()) {
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            XLog.debug("MediaTaskService", "uploadFile don't exist")
            return
        }
        // If no user is signed in, userDir is null, and the Kotlin string template writes it as
        // the text "null" in the key.
        val userDir = AuthManager.instance.userInfo?.userId
        // Each known upload type maps to its own prefix and file name under the user and opus id.
        // Any other type gives an empty key, and the upload is still attempted with it.
        val url = when (uploadType) {
            0 -> "ops_audio/$userDir/$opusId/audio.wav"
            1 -> "ops_video_mix/$userDir/$opusId/video.mp4"
            2 -> "ops_readpoem_video_mix/$userDir/$opusId/video.mp4"
            3 -> "ops_read_small_stage_mix/$userDir/$opusId/video.mp4"
            4 -> "activity_video_mix/$userDir/$opusId/video.mp4"
            5 -> "activity_video_cover/$userDir/$opusId/cover.png"
            6 -> "ops_read_poem_recite_mix/$userDir/$opusId/video.mp4"
            else -> ""
        }
        XLog.debug("MediaTaskService", "url : $url")
        // Any exception from putObject is caught and turns the result into false. It is true only
        // when putObject returns without throwing.
        val result = runCatching {
            TOSManager.putObject(url, file)
            true
        }.getOrElse {
            XLog.debug("MediaTaskService", "upload error")
            false
        }
        XLog.debug("MediaTaskService", "waitUntilFinished $result")
        if (!result) {
            return
        }
        if (!deleteFolder) {
            XLog.debug("MediaTaskService", "不需要删除临时文件夹")
            return
        }
        // The report happens only after a successful upload and only when deletion was requested,
        // so report and cleanup always go together.
        CourseDataRepo.instance.reportOssVideo(opusId, url)
        if (file.exists()) {
            XLog.debug("MediaTaskService", "视频删除完成 $filePath  $opusId  ${url}")
            // The local file is removed before the directories. Both directory deletions run even
            // if the file lay outside them.
            file.delete()
        }
        FileUtils2.delete(MediaDirs.audioDir())
        XLog.debug("MediaTaskService", "删除音频文件夹 ${MediaDirs.audioDir()}")
        FileUtils2.delete(MediaDirs.videoDir())
        XLog.debug("MediaTaskService", "删除视频文件夹 ${MediaDirs.videoDir()}")
        XLog.debug("MediaTaskService", "上报视频完成  $filePath  $opusId  ${url}")
    }

    override fun onDestroy() {
        super.onDestroy()
        XLog.debug("MediaTaskService", "onDestroy")
    }

    companion object {
        /**
         * These maps live on the companion object, so they are shared by every instance and last
         * as long as the process, not the service.
         */
        var sDynamicAudioFinished: MutableMap<Int, Boolean> =
            mutableMapOf()
        var sVideoMixFinished: MutableMap<Int, Boolean> = mutableMapOf()
    }
}
