/*
 * Runs queued media jobs for recorded course work: it cuts clips out of recordings, delays and
 * mixes audio tracks, puts audio under video with FFmpeg, then uploads the results to TOS and
 * reports the stored keys through CourseDataRepo. onHandleWork picks a branch by the "task" string
 * in the intent's bundle. Most branches hand off to a doTask* wrapper that launches a GlobalScope
 * IO coroutine running the matching *Suspend step. A finished mix calls a SynthesisCallback, whose
 * onSuccess usually calls uploadFile. uploadFile blocks its thread until TOS answers; on success,
 * and only when deletion is requested, it reports the key and may delete local temp folders. The
 * "mix_audio" branch first builds one audio track with mixAudio, which places each question's clip
 * at a time worked out by readyData and culInsertTime.
 */
package com.baijiahulian.maodou.course.service

import android.content.Intent
import androidx.core.app.CommonJobIntentService
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.utils.NetWorkUtil
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.tos.TOSManager
import com.ixtavan.ei.tos.UploadCallback
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.arthenica.mobileffmpeg.FFmpeg
import com.baijiahulian.maodou.common_log.LogSelfServerConstant
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.data.InsertModel
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.ui.interfaces.SynthesisCallback
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.utils.FileUploadItemModel
import com.baijiahulian.maodou.utils.FileUploadManager
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.*
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Most branches return right after launching a GlobalScope coroutine, so the media work is not
 * tied to this service's lifetime and can still run after onHandleWork has returned.
 */
class MediaTaskService : CommonJobIntentService() {

    override fun onHandleWork(intent: Intent) {
        // Every task reads its inputs from the "bundle" extra; an intent without it does nothing.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            // A missing task name becomes "" and matches no branch, so nothing runs.
            val taskType = bundle.getString("task")
                    ?: ""
            XLog.error("MediaTaskService","onHandleIntent: $taskType")
            when (taskType) {

                "mix_audio_and_video" -> {

                    val audioPath = bundle.getString("audio_path") ?: ""
                    val videoPath = bundle.getString("video_path") ?: ""
                    // "cut_timestamp" is passed to the mix only as the product timestamp, which is
                    // written to the log and has no other effect.
                    val fileCacheSize = bundle.getLong("cut_timestamp")
                    val outputPath = bundle.getString("output_path") ?: ""
                    val opusId = bundle.getInt("opus_id", 0)
                    // courseId must parse as an Int for the upload record; a parse error is caught
                    // below, and the upload itself still runs.
                    val courseId = bundle.getString("course_id", "0")
                    val type = bundle.getInt("type")
                    // The default is true, so when the key is absent the mixed file is uploaded
                    // automatically.
                    val nextTimestamp = bundle.getBoolean("task_auto_upload", true)
                    val scriptId = bundle.getInt("session_id", 0)
                    // Returns as soon as the coroutine is launched; the callbacks below run from
                    // that IO coroutine after FFmpeg ends.
                    doTaskMixVideoAndAudio(audioPath, videoPath, fileCacheSize, outputPath, object : SynthesisCallback {
                        override fun onSuccess() {
                            //合成成功，即可以上传

                            XLog.debug("MediaTaskService","跟读作品合成成功")
                            ReportUtils.reportWithSelfServer("second_course_finish_popup", "end_composite_video")
                            // Type 6 is also the upload type that uploadFile maps to the recite
                            // key.
                            if (type == 6) {
                                XLog.debug("MediaTaskService","读古诗背诵作品合成成功")
                                val uSString = LogSelfServerConstant.COURSE_NAME
                                val params = HashMap<String, String>()
                                params["course"] = uSString
                                ReportConstants.report("recite_composite_video_success", ReportConstants.createJSONObject(params))
                            }

                            // With auto-upload off, the mixed file stays at outputPath and no
                            // upload record is made.
                            if (!nextTimestamp) {
                                XLog.debug("MediaTaskService","不需要自动上传")

                            } else {

                                try {
                                    // The pending upload is registered before uploading, so the
                                    // record survives a failed upload; uploadFile removes it only
                                    // after a successful upload with deletion on.
                                    FileUploadManager.instance.addIntoToFileUploadManager(FileUploadItemModel(
                                            opusId, outputPath, AuthManager.instance.uid, 1, courseId.toInt()))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                // With needDelete false, uploadFile returns right after the
                                // upload, so the key is not reported to CourseDataRepo and the
                                // record and temp folders are kept.
                                uploadFile(outputPath, type, opusId, courseId, false)
                            }

                        }

                        override fun onFailed() {
                            XLog.debug("MediaTaskService","跟读作品合成失败")
                            // The failure is reported under the id read from "session_id".
                            ReportConstants.reportBlockMonitor(Constants.magicStoneNumber.toString(), Constants.readPoemPoetry.toString(), condition = "${scriptId}", error = "作品合成异常")

                        }
                    })
                }

                "read_poem_item" -> {
                    //生成合成跟读视频的任务
                    val videoPath = bundle.getString("video_path")
                    // "video_path_item" is used as the cut's input only when "video_path" is
                    // absent.
                    val videoPathItem = bundle.getString("video_path_item")
                    val audioPath = bundle.getString("audio_path")
                    val type = bundle.getInt("type")
                    val tempCourseId = bundle.getString("course_id") ?: "0"
                    val isFirst = bundle.getBoolean("is_first", false)
                    val questionId = bundle.getInt("question_id", 0)
                    val questionType = bundle.getInt("question_type", 0)
                    val opusId = bundle.getInt("opus_id", 0)
                    // delay_time is only passed through to the log.
                    val delayTime = bundle.getDouble("delay_time", 0.0)
                    // "crop_time" is the end of the cut in seconds, not a length; when it is not
                    // greater than crop_start_time, the cut ends 6 s after the start.
                    val videoTotolDuring = bundle.getDouble("crop_time", 0.0)
                    val cropStartTime = bundle.getDouble("crop_start_time", 0.0)
                    val isLast = bundle.getBoolean("is_last", false)
                    doTaskReadPoemItem(videoPathItem, opusId, videoPath, audioPath, tempCourseId, questionId, questionType, delayTime, cropStartTime, videoTotolDuring, isFirst, isLast)
                }

                "read_poem" -> {
                    //生成合成跟读任务
                    val videoPath = bundle.getString("video_path")
                    // Of these, only the audio list, opus id, course id and video path reach
                    // doTaskReadPoemSuspend.
                    val videoPathList = bundle.getStringArrayList("video_path_list")
                    val audioPathList = bundle.getStringArrayList("audio_path")
                    val type = bundle.getInt("type")

                    val opusId = bundle.getInt("opus_id", 0)
                    val videoDuring = bundle.getDouble("delay_time", 0.0)
                    val audioTotalDuring = bundle.getDouble("video_total_during", 0.0)
                    // courseId is converted with toInt before the coroutine starts, so it has to
                    // be numeric.
                    val courseId = bundle.getString("course_id", "0")
                    XLog.debug("MediaTaskService","video : $videoPath  list : $videoPathList  audio : $audioPathList courseId $courseId")

                    doTaskReadPoem(videoPathList, opusId, videoPath, audioPathList, videoDuring, audioTotalDuring, courseId.toInt())
                }

                //混合音频生成上传音频文件
                "mix_audio" -> {
                    // This reads the same extra as the outer bundle, so the inner null check
                    // always passes here.
                    val bundle = intent.getBundleExtra("bundle")
                    if (bundle != null) {
                        // Video length in ms; readyData fits every clip's insert time inside it.
                        val audioTotalTime = bundle.getLong("video_total_during", 0)//视频文件总时长
                        // Maps question id to a time in ms; the cast throws if the extra is
                        // missing or is not a HashMap.
                        val audioTimePointMap = bundle.getSerializable("delay_map") as HashMap<Int, Long>//插入音频的具体时间点
                        // The id, type and order lists are read by one shared index in mixAudio,
                        // so the type and order lists must be at least as long as the id list.
                        val questionIds = bundle.getIntegerArrayList("id_list")
                        val questionTypeList = bundle.getIntegerArrayList("type_list")
                        val questionOrderList = bundle.getIntegerArrayList("order_list")
                        val uploadType = bundle.getInt("type")
                        val courseId = bundle.getString("course_id") ?: ""
                        val opusId = bundle.getInt("opus_id")
                        val videoPath = bundle.getString("video_path") ?: ""
                        val fileCacheSize = bundle.getLong("cut_timestamp")
                        val outputPath = bundle.getString("output_path") ?: ""
                        val scriptId = bundle.getInt("session_id")
                        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_synthetic_audio")

                        // Runs on this worker thread and blocks until every FFmpeg step has
                        // finished.
                        val audioOutputPath = mixAudio(audioTotalTime, audioTimePointMap, questionIds, questionTypeList, questionOrderList)
                        // An empty result is reported but the flow goes on; uploadFile then
                        // returns early on the empty path.
                        if (audioOutputPath.isNullOrEmpty()) {
                            ReportConstants.reportBlockMonitor(Constants.magicStoneNumber.toString(), Constants.readPoemPoetry.toString(), condition = "${scriptId}", error = "作品合成异常")
                        }

                        // needDelete is false so the local audio survives for the video mix below;
                        // this call blocks until TOS answers.
                        uploadFile(audioOutputPath, uploadType, opusId, courseId, false)
                        // Same key that uploadFile builds for type 0, so the reported key points
                        // at this upload only when uploadType is 0.
                        val audioKey = "ops_audio/${AuthManager.instance.uid}/${opusId}/audio.wav"
                        CourseDataRepo.instance
                                .reportOssAudio(opusId, audioKey)
                                .ioToMain()
                                .subscribe({
                                    // The video mix starts only after the server accepts the audio
                                    // key; on error the trace is printed and no mix happens.
                                    doTaskMixVideoAndAudio(audioOutputPath, videoPath, fileCacheSize, outputPath, object : SynthesisCallback {
                                        override fun onSuccess() {
                                            XLog.debug("MediaTaskService","跟读视频作品合成成功")
                                            ReportUtils.reportWithSelfServer("second_course_finish_popup", "end_composite_video")

                                            try {
                                                FileUploadManager.instance.addIntoToFileUploadManager(FileUploadItemModel(
                                                        opusId, outputPath, AuthManager.instance.uid, 1, courseId.toInt()))
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                            // Type 1 with deletion: after a successful upload the
                                            // server report deletes the file and the audio, video
                                            // and small-stage folders.
                                            uploadFile(outputPath, 1, opusId, courseId, true)
                                        }

                                        override fun onFailed() {
                                            XLog.debug("MediaTaskService","跟读视频作品合成失败")
                                        }
                                    })
                                }, { it.printStackTrace() }, {})
                    }
                }

                "cut_read_poem_item" -> {
                    //剪切古诗音频
                    val audioPath = bundle.getString("audio_path")
                    val questionId = bundle.getInt("cut_question_id")
                    val questionType = bundle.getInt("cut_question_type")
                    val questionOrder = bundle.getInt("cut_question_order")
                    // Start and end are in ms and are divided by 1000.0 for FFmpeg, so 1500
                    // becomes -ss 1.5.
                    val cropStartTime = bundle.getInt("crop_start_time")
                    val cropTime = bundle.getInt("crop_time")
                    // The next-post time and timestamp are only logged by the cut step.
                    val nextpostTime = bundle.getLong("cut_nextpost_time")
                    val timeStamp = bundle.getLong("cut_timestamp")
                    // When absent, the cut writes to the clip path that mixAudio later looks for.
                    val targetPath = bundle.getString("output_path")
                    val isLast = bundle.getBoolean("is_last")

                    // The argument order matches the wrapper's parameters: start, then end.
                    doTaskCutReadPoemItem(audioPath, questionId, questionType, questionOrder, cropStartTime, cropTime, nextpostTime, timeStamp, targetPath, isLast)
                }

                "small_stage_delay_audio" -> {
                    //小舞台延迟音频
                    val workAudioPath = bundle.getString("audio_path")?:""
                    val videoPath = bundle.getString("video_path")?:""
                    // Delay handed to FFMpegUtil.delayAudioSync, the same call that mixAudio gives
                    // its ms insert times.
                    val delay = bundle.getLong("cut_timestamp")
                    val output = bundle.getString("output_path")?:""
                    val opusId = bundle.getInt("opus_id",0)
                    val courseId = bundle.getString("course_id","0")
                    val questionId = bundle.getInt("question_id",0)
                    val questionType=bundle.getInt("question_type",0)
                    val orderId =bundle.getInt("order_id",0)
                    // Called directly on the worker thread, so the delay step and its upload run
                    // before onHandleWork returns.
                    delayAudioSmallState(workAudioPath,delay,questionId,questionType,orderId,opusId,courseId,videoPath,output)
                }

                "cut" -> {

                }
                "mix_video" -> {
                    val videoPath = bundle.getString("video_path") ?: ""
                    val courseId = bundle.getString("course_id") ?: ""
                    val opusId = bundle.getInt("opus_id")
                    val type = bundle.getInt("type")
                    val needDelete = bundle.getBoolean("task_need_delete", true)

                    XLog.debug("MediaTaskService","videoPath : $videoPath  opusId: $opusId  uploadFileType : $type courseId: $courseId")
                    // Uploads an existing file as it is, with deletion on; the storage key comes
                    // from type and the call blocks until TOS answers.
                    uploadFile(videoPath, type, opusId, courseId, true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        XLog.debug("MediaTaskService","onDestroy")
    }

    /**
     * 合成视频
     *
     * @param audioPath
     * @param videoPath
     */
    private fun doTaskMixVideoAndAudio(audioPath: String, videoPath: String, productTimeStamp: Long, destPath: String, callBack: SynthesisCallback) = GlobalScope.launch(Dispatchers.IO) { doMixAudioAndVideoSuspend(videoPath, audioPath, productTimeStamp, destPath, callBack) }

    /**
     * 剪裁读古诗的音频片段
     */
    private fun doTaskCutReadPoemItem(inputPath: String, questionId: Int, qTypeId: Int, questionOrder: Int,
                                      start: Int, end: Int, nextPostTime: Long, timeStamp: Long, targetPath: String, isLast: Boolean) = GlobalScope.launch(Dispatchers.IO) {
        // end and start are passed in the suspend function's own parameter order, so each value
        // keeps its meaning.
        doTaskCutReadPoemItemSuspend(inputPath, questionId, qTypeId, questionOrder, end, start, nextPostTime, timeStamp, targetPath, isLast)
    }


    /**
     * 处理读古诗单句的视频与音频
     */
    private fun doTaskReadPoemItem(coverVideoPath: String, opusId: Int, videoPath: String, audioPath: String,
                                   courseId: String, questionId: Int, questionType: Int, delayTime: Double,
                                   cropStartTime: Double, cropEndTime: Double, isFirst: Boolean, isLast: Boolean) = GlobalScope.launch(Dispatchers.IO) {
        // cropEndTime comes before cropStartTime in the suspend signature; both keep their
        // meaning.
        doTaskReadPoemItemSuspend(coverVideoPath, opusId, videoPath, audioPath, courseId, questionId, questionType, delayTime, isFirst, isLast, cropEndTime, cropStartTime)
    }

    /*
    *
    * 跟读视频与音频后处理
    * */
    private fun doTaskReadPoem(videoPathList: MutableList<String>, opusId: Int, videoPath: String, audioPath: List<String>, delayTime: Double,
                               totalDuring: Double, courseId: Int) = GlobalScope.launch(Dispatchers.IO) {
        // Only the opus id, audio list, course id and video path are used; the list of videos and
        // both durations are dropped here.
        doTaskReadPoemSuspend(opusId, audioPath, courseId, videoPath)
    }


    /** Puts the work's audio under its video; the callback hears whether it worked. */
    private suspend fun doMixAudioAndVideoSuspend(videoPath: String, audioPath: String, productTimeStamp: Long,
                                                  destPath: String, callBack: SynthesisCallback) {
        // Creates the output folder first so that FFmpeg can write destPath.
        File(destPath).parentFile?.mkdirs()
        val output = FFMpegUtil.mixVideoAndAudioSuspend(videoPath, audioPath, destPath)
        XLog.debug("MediaTaskService", "mix $videoPath + $audioPath from $productTimeStamp -> $output")
        // An empty output path counts as failure; either callback runs on this coroutine's IO
        // thread.
        if (output.isNotEmpty()) callBack.onSuccess() else callBack.onFailed()
    }

    /** Cuts a question's reading (start to end, ms) out of the recording into targetPath. */
    private suspend fun doTaskCutReadPoemItemSuspend(inputPath: String?, questionId: Int, qTypeId: Int, questionOrder: Int,
                                                     end: Int, start: Int, nextPostTime: Long, timeStamp: Long,
                                                     targetPath: String?, isLast: Boolean) {
        // With no input path the step returns silently and writes no clip.
        val input = inputPath ?: return
        // The default target matches the clip path built in mixAudio, so a clip cut here is picked
        // up by the "mix_audio" task.
        val target = targetPath ?: (FileUtils2.audioFolderPath() + File.separator + "clip" + File.separator +
                FileUtils2.clipAudioName(questionId, qTypeId, questionOrder))
        File(target).parentFile?.mkdirs()
        // -y overwrites an earlier clip; the return code is only logged, so a failed cut leaves no
        // file and mixAudio skips that question.
        val rc = FFmpeg.execute("-y -i $input -ss ${start / 1000.0} -to ${end / 1000.0} $target")
        XLog.debug("MediaTaskService", "cut $questionId ($start..$end, next $nextPostTime at $timeStamp, last $isLast) rc:$rc")
    }

    /** Cuts a question's part (cropStartTime..cropEndTime, s) of the session video. */
    private suspend fun doTaskReadPoemItemSuspend(coverVideoPath: String?, opusId: Int, videoPath: String?, audioPath: String?,
                                                  courseId: String, questionId: Int, questionType: Int, delayTime: Double,
                                                  isFirst: Boolean, isLast: Boolean, cropEndTime: Double, cropStartTime: Double) {
        // videoPath takes priority over coverVideoPath; with neither there is nothing to cut.
        val input = videoPath ?: coverVideoPath ?: return
        // The target is named by question id and type, so cutting the same question again
        // overwrites its file.
        val target = FileUtils2.getVideoFilePath(questionId, questionType)
        File(target).parentFile?.mkdirs()
        // Example: start 12.0 and end 10.0 give an end of 18.0; start 3.0 and end 9.5 keep 9.5.
        val end = if (cropEndTime > cropStartTime) cropEndTime else cropStartTime + 6
        val rc = FFmpeg.execute("-y -i $input -ss $cropStartTime -to $end $target")
        XLog.debug("MediaTaskService", "read poem item $questionId of opus $opusId (course $courseId, delay $delayTime, first $isFirst, last $isLast) rc:$rc")
    }

    /** Mixes the recorded lines and puts them under the session video as the work, then uploads it. */
    private suspend fun doTaskReadPoemSuspend(opusId: Int, audioPath: List<String>?, courseId: Int, videoPath: String?) {
        // Recordings whose files are missing are dropped before mixing.
        val audios = audioPath?.filter { File(it).exists() } ?: emptyList()
        if (audios.isEmpty() || videoPath.isNullOrEmpty()) {
            XLog.debug("MediaTaskService", "read poem: nothing to mix")
            return
        }
        val mixFolder = File(FileUtils2.getMixDir())
        mixFolder.mkdirs()
        // A single recording is used as it is; two or more are mixed into read_poem.wav in the mix
        // folder, which each run overwrites.
        val audio = if (audios.size == 1) audios[0] else FFMpegUtil.mixAudio(audios, File(mixFolder, "read_poem.wav").absolutePath)
        val output = FileUtils2.getOpusVideoPath(opusId)
        // Called inline rather than launched, so the upload in onSuccess blocks this same
        // coroutine's thread.
        doMixAudioAndVideoSuspend(videoPath, audio, 0L, output, object : SynthesisCallback {
            override fun onSuccess() {
                // Upload type 1 stores the work under the ops_video_mix key with deletion on.
                uploadFile(output, 1, opusId, courseId.toString(), true)
            }

            override fun onFailed() {
                XLog.debug("MediaTaskService", "read poem work mix failed")
            }
        })
    }

    /**
     * Uploads one file to TOS under a key chosen by uploadType and waits for the result; after a
     * success with needDelete, it drops the pending record, reports the key by type and, for video
     * types, deletes local files once the server confirms.
     */
    private fun uploadFile(filePath: String?, uploadType: Int, opusId: Int, courseId: String, needDelete: Boolean) {
        // Type 5 is a cover image, so no video-upload event is sent for it.
        if (uploadType != 5) {
            ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_video")
        }

        XLog.debug("MediaTaskService","uploadFile : $filePath  uploadType : $uploadType  opusId : $opusId  net: ${NetWorkUtil.getNetworkTypeName(CourseApplication.instance)}")
        // The start event above has already been sent, even when the path is empty or the file is
        // missing.
        if (filePath.isNullOrEmpty()) {
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            XLog.debug("MediaTaskService","uploadFile don't exist")
            return
        }

        var url = ""
        // Example: type 1 with opus 42 gives "ops_video_mix/<uid>/42/video.mp4"; every key holds
        // the user id and the opus id.
        when (uploadType) {
            0 -> url = "ops_audio/${AuthManager.instance.uid}/$opusId/audio.wav"
            1 -> url = "ops_video_mix/${AuthManager.instance.uid}/$opusId/video.mp4"
            2 -> url = "ops_readpoem_video_mix/${AuthManager.instance.uid}/$opusId/video.mp4"
            3 -> url = "ops_read_small_stage_mix/${AuthManager.instance.uid}/$opusId/video.mp4"
            4 -> url = "activity_video_mix/${AuthManager.instance.uid}/$opusId/video.mp4"
            5 -> url = "activity_video_cover/${AuthManager.instance.uid}/$opusId/cover.png"
            6 -> {
                url = "ops_read_poem_recite_mix/${AuthManager.instance.uid}/$opusId/video.mp4"
            }
        }
        XLog.debug("MediaTaskService","url : $url")
        // Set only on success; it is read after the latch wait, which makes the callback's write
        // visible here.
        var waitUntilFinished = false
        // A count of one, so whichever callback fires first releases the wait.
        val latch = CountDownLatch(1)
        // 上传结束后释放等待
        TOSManager.uploadFile(url, file, object : UploadCallback {
            override fun onSuccess(key: String) {
                waitUntilFinished = true
                latch.countDown()
            }

            override fun onFailure(e: Exception) {
                latch.countDown()
            }
        })

        try {
            // There is no timeout: the calling thread stays blocked until TOS calls back.
            latch.await()
        } catch (e: Throwable) {
            XLog.debug("MediaTaskService","latch exception: ${e.message}")
        }

        XLog.debug("MediaTaskService","waitUntilFinished $waitUntilFinished")

        // After a failed upload the local file and its FileUploadManager record are left in place.
        if (!waitUntilFinished) {
            return
        }
        if (!needDelete) {
            XLog.debug("MediaTaskService","不需要删除临时文件夹")
            return
        }
        // The pending record is removed only when the upload worked and deletion was asked for.
        FileUploadManager.instance.removeInfoInFileUploadManager(opusId)
        when (uploadType) {
            // Type 4 is reported as the activity video and type 5 as the activity cover; no local
            // files are deleted for these types.
            4 -> {
                CourseDataRepo.instance
                        .reportOssActivityResource(opusId, url, "")
                        .ioToMain()
                        .subscribe({}, { it.printStackTrace() })
            }
            5 -> {
                CourseDataRepo.instance
                        .reportOssActivityResource(opusId, "", url)
                        .ioToMain()
                        .subscribe({}, { it.printStackTrace() })
            }
            else -> {


                // For all other types the local file is deleted only after the server accepts the
                // key.
                CourseDataRepo.instance
                        .reportOssVideo(opusId, url)
                        .ioToMain()
                        .subscribe({

                            var waitDeleteFile = File(filePath)
                            if (waitDeleteFile.exists()) {
                                XLog.debug("MediaTaskService","视频删除完成 ${filePath}  $opusId  $url")
                                waitDeleteFile.delete()

                            }

                            // Whole folders are removed, so every clip and delayed audio from
                            // other questions goes with them.
                            FileUtils2.deleteFolder(FileUtils2.audioFolderPath())
                            XLog.debug("MediaTaskService","删除音频文件夹 " + FileUtils2.audioFolderPath())
                            FileUtils2.deleteFolder(FileUtils2.videoFolderPath())
                            XLog.debug("MediaTaskService","删除视频文件夹 " + FileUtils2.videoFolderPath())

                            FileUtils2.deleteFolder(FileUtils2.smallStageFolderPath())
                            XLog.debug("MediaTaskService","删除小舞台视频文件夹 " + FileUtils2.smallStageFolderPath())

                            XLog.debug("MediaTaskService","上报视频完成  $filePath  $opusId  $url")
                            // The success event carries the course id as its "course" field.
                            val params = HashMap<String, String>()
                            params["course"] = courseId
                            ReportConstants.report("upload_work_video_success", ReportConstants.createJSONObject(params))

                        }, { it.printStackTrace() })
            }
        }
    }

    //小舞台音频延迟处理，再与视频合成
    private fun delayAudioSmallState(workAudioPath: String, productTime: Long, questionId: Int, questionType: Int, questionOrder: Int,
                                     opusId: Int, courseId: String, videoPath: String, outputPath: String) {
        XLog.debug("MediaTaskService","delayAudio is called workAudioPath:$workAudioPath")
        if (workAudioPath != null) {
            // Named after the question's id, type and order, with "_clip.wav", inside the
            // small-stage folder.
            val delayAudioFile = File(FileUtils2.smallStageFolderPath(), FileUtils2.smallStageAudioName(questionId, questionType, questionOrder) + "_clip.wav")
            FFMpegUtil.delayAudioSync(workAudioPath, productTime, delayAudioFile.absolutePath, object : FFMpegUtil.SynthesisCallback {
                override fun onSuccess(output: String?) {
                    XLog.debug("MediaTaskService","小舞台语音延迟成功:delayAudioFile:${delayAudioFile.absolutePath}")

                    // Type 0 stores the delayed audio under the ops_audio key; needDelete is
                    // false, so nothing is reported or deleted here.
                    uploadFile(delayAudioFile.absolutePath, 0, opusId, courseId, false)
                }

                override fun onFailed() {
                    XLog.debug("MediaTaskService","小舞台语音延迟失败")
                }
            })

            //上报音频地址
            val audioKey = "ops_audio/${AuthManager.instance.uid}/$opusId/audio.wav"
            // The audio key is reported without checking whether the delay step worked; the mix
            // below then reads the delayed file path.
            CourseDataRepo.instance
                    .reportOssAudio(opusId, audioKey)
                    .ioToMain()
                    .subscribe({
                        XLog.debug("MediaTaskService","上报音频完成 $audioKey")
                        // A product timestamp of 0 only affects the log line.
                        doTaskMixVideoAndAudio(delayAudioFile.absolutePath, videoPath, 0L, outputPath, object : SynthesisCallback {
                            override fun onSuccess() {
                                XLog.debug("MediaTaskService","小舞台视频作品合成成功")
                                ReportUtils.reportWithSelfServer("second_course_finish_popup", "end_composite_video")
                                // Type 1 with deletion clears the small-stage folder too, once the
                                // server accepts the video key.
                                uploadFile(outputPath, 1, opusId, courseId, true)
                            }

                            override fun onFailed() {

                            }
                        })
                    }, { it.printStackTrace() }, {})

        }
    }

    //把每一题的录音按插入时间延迟后，两两合并成一个音频文件
    private fun mixAudio(videoDurationInMillis: Long, delayTimeMap: Map<Int, Long>, questionIdList: List<Int>,
                         questionTypeIdList: List<Int>, questionOrderList: List<Int>): String {
        // Output paths of the delayed clips, in question-list order.
        val audios = ArrayList<String>()
        val audioFolder = File(FileUtils2.audioFolderPath())
        if (!audioFolder.exists()) {
            audioFolder.mkdirs()
        }
        // The insert times line up with questionIdList by index, the same index used for the type
        // and order lists.
        val insertModels = readyData(videoDurationInMillis, delayTimeMap, questionIdList)
        for (i in 0 until questionIdList.size) {
            val questionId = questionIdList[i]
            val questionType = questionTypeIdList[i]
            val questionOrder = questionOrderList[i]
            // Same path that the cut task writes when it has no target, so only questions that
            // were cut take part.
            val clipPath = FileUtils2.audioFolderPath() + File.separator + "clip" + File.separator + FileUtils2.clipAudioName(questionId, questionType, questionOrder)
            if (File(clipPath).exists()) {
                val insertTime = insertModels[i].startTime
                // No callback is given; the delayed file is keyed by question id alone, so a
                // repeated id reuses one file.
                FFMpegUtil.delayAudioSync(clipPath, insertTime, FileUtils2.delayedAudioPath(questionId), null)
                audios.add(FileUtils2.delayedAudioPath(questionId))
            }
        }
        val tempFolder = File(FileUtils2.mixTempFolderPath())
        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }
        // No clip found: returns "", which the caller treats as a failure.
        if (audios.isEmpty()) {
            XLog.debug("MediaTaskService","audios is empty")
            return ""
        }
        // Folds the list from the back. For clips [a, b, c]: i=2 mixes c and b into 2_temp.wav,
        // i=1 mixes 2_temp.wav and a into 1_temp.wav, and that file ends up in audios[0].
        for (i in audios.size - 1 downTo 1) {
            if (!audios[i].isNullOrEmpty() && !audios[i - 1].isNullOrEmpty()) {
                val pair = ArrayList<String>()
                pair.add(audios[i])
                pair.add(audios[i - 1])
                val tempFile = File(tempFolder.absolutePath + File.separator + i + "_temp.wav")
                // runBlocking waits for each pair, so the next pair can read the file just
                // written.
                runBlocking { FFMpegUtil.mixAudio(pair, tempFile.absolutePath ?: "") }
                audios[i - 1] = tempFile.absolutePath ?: ""
            }
        }
        // With one clip the loop does not run, and the delayed clip itself is returned.
        val finalFile = File(audios[0])
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "end_synthetic_audio")
        return finalFile.absolutePath
    }

    //计算每一句录音在视频中的插入时间与结束时间
    private fun readyData(videoDurationInMillis: Long, delayTimeMap: Map<Int, Long>, questionIdList: List<Int>): List<InsertModel> {
        // One model per question, in list order; start and end times are filled in by the second
        // loop.
        val insertMap = ArrayList<InsertModel>()
        var totalAudioTime = 0L
        for (i in 0 until questionIdList.size) {
            val questionId = questionIdList[i]
            val delayTime = delayTimeMap[questionId] ?: 0L
            // A question with no recorded duration counts as 0 ms, so it takes up no time in the
            // layout.
            val audioDuring = Constants.recordAudioDuringMap[questionId] ?: 0L
            val insertModel = InsertModel(delayTime, audioDuringTimeInMs = audioDuring, questionId = questionId)
            XLog.debug("MediaTaskService","insert model : $insertModel")
            insertMap.add(insertModel)
            totalAudioTime += insertModel.audioDuringTimeInMs
        }
        var index = 0
        var videoLeftDuringTime = videoDurationInMillis
        for (item in insertMap) {
            // totalAudioTime holds the length of this clip and of all clips after it.
            val insertTime = culInsertTime(index, insertMap, videoDurationInMillis, videoLeftDuringTime, totalAudioTime)
            // What is left of the video after this clip ends; e.g. a 10000 ms video with a clip
            // placed at 1000 for 2000 ms leaves 7000.
            videoLeftDuringTime = videoDurationInMillis - (insertMap[index].audioDuringTimeInMs + insertTime)
            totalAudioTime -= insertMap[index].audioDuringTimeInMs
            insertMap[index].startTime = insertTime
            insertMap[index].endTime = insertTime + insertMap[index].audioDuringTimeInMs
            XLog.debug("MediaTaskService","第${index}句的插入时间为：${insertMap[index].startTime} 音频结束时间为：${insertMap[index].endTime}")
            index++
        }
        return insertMap
    }

    /**
     * Chooses a clip's start time in ms. Example, 10000 ms video, two 2000 ms clips, subtitles at
     * 1000 and 5000: clip 0 starts at 1000 (ends 3000), clip 1 at 5000. With a 6000 ms video and
     * subtitles at 1000 and 4500: clip 0 starts at 1000, but clip 1 would end at 6500, so it
     * starts at 4000.
     */
    private fun culInsertTime(index: Int, insertMap: MutableList<InsertModel>, videoTotalDuringTime: Long,
                              videoLeftDuringTime: Long, totalAudioTime: Long): Long {
        XLog.debug("MediaTaskService","TOTAL VIDEO : $videoLeftDuringTime  AUDIO : $totalAudioTime")
        // If the remaining audio does not fit in the remaining video, the clips are placed back to
        // back: the first at 0, each later one at the previous clip's end.
        if (totalAudioTime >= videoLeftDuringTime) {
            XLog.debug("MediaTaskService","当前音频总时长大于视频时长，所以从最开始合并 $index ${if (index == 0) 0L else insertMap[index - 1].endTime}")
            if (index == 0) {
                XLog.debug("MediaTaskService","当前为首个音频，从0开始")
                return 0L
            }
            XLog.debug("MediaTaskService","当前为非首个音频，从前一个结束时间开始 $index ${insertMap[index - 1].endTime}")
            return insertMap[index - 1].endTime
        }
        // A clip never starts before the previous one ends; if the previous clip runs past this
        // subtitle time, it follows straight on.
        if (index > 0 && insertMap[index - 1].endTime > insertMap[index].subtitleTime) {
            XLog.debug("MediaTaskService","如果前一个音频合成完成时间大于下一个的字幕时间，则直接拼在前一个音频之后 $index ${insertMap[index - 1].endTime} ${insertMap[index].subtitleTime}")
            return insertMap[index - 1].endTime
        }
        // The clip starts at its subtitle time when the video left after it ends can still hold
        // every later clip.
        if (videoTotalDuringTime - (insertMap[index].subtitleTime + insertMap[index].audioDuringTimeInMs) >= totalAudioTime - insertMap[index].audioDuringTimeInMs) {
            XLog.debug("MediaTaskService","当前插入的音频时间点满足在字幕时间插入 $index ${insertMap[index].subtitleTime} totalAudioTime$totalAudioTime")
            return insertMap[index].subtitleTime
        }
        XLog.debug("MediaTaskService","当前插入的音频需要在字幕时间之前插入，因为后续音频总时长超过了字幕时间到结束的时间 $index ${insertMap[index].subtitleTime} totalAudioTime$totalAudioTime")
        // Otherwise the clip starts at video length minus remaining audio, so this clip and all
        // later ones together end at the video's end.
        return videoLeftDuringTime - totalAudioTime + (if (index != 0) insertMap[index - 1].endTime else 0L)
    }

    companion object {
        /**
         * Process-wide maps of integer ids to flags; LinkedHashMap keeps insertion order, and
         * being var, the whole map can be replaced.
         */
        var sDynamicAudioFinished: MutableMap<Int, Boolean> = LinkedHashMap()
        var sVideoMixFinished: MutableMap<Int, Boolean> = LinkedHashMap()

        /**
         * Per-user upload folder: the app's files dir, then the user id, then "upload".
         */
        fun getUploadFilePath(): String {
            val filesDir = CourseApplication.instance.filesDir
            return filesDir.absolutePath + File.separator + AuthManager.instance.uid + File.separator + "upload"
        }

        /**
         * Folder for one work's video, ending in a separator so that a file name can be appended
         * directly.
         */
        fun getUploadVideoFilePath(opusId: Int): String {
            return getUploadFilePath() + File.separator + "video" + File.separator + opusId + File.separator
        }
    }
}
