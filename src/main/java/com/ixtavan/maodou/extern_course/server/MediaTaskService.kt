/*
 * Runs queued media jobs: it mixes a recorded audio track into a video, uploads finished files to
 * OSS and cuts reading clips out of a recording. onHandleWork reads a "task" string from the
 * "bundle" extra and picks a branch, and the working branches use runBlocking so the job finishes
 * before the service moves on. The mix path calls MediaUtils and then, unless auto upload is
 * turned off, uploadFile. uploadFile builds an object key from the upload type, the user id and
 * the opus id, then waits for the OSS upload to finish. If the upload succeeds and deletion is
 * wanted, it removes the stored record, the uploaded file and the shared temp audio and video
 * folders.
 */
package com.ixtavan.maodou.extern_course.server

import android.content.Intent
import android.os.Bundle
import androidx.core.app.CommonJobIntentService
import com.ixtavan.ei.common.utils.XLog as Logger
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.maodou.extern_course.cinterface.SynthesisCallback
import com.ixtavan.maodou.extern_course.repository.OpusRecordRepositoryHolder
import com.ixtavan.maodou.extern_course.storage.TempFolderPaths
import com.ixtavan.maodou.extern_course.oss.OssManager
import com.baijiahulian.maodou.utils.FileUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File

class MediaTaskService : CommonJobIntentService() {
  companion object {
    var sVideoMixFinished: MutableMap<Int, Boolean> = mutableMapOf()
    var sDynamicAudioFinished: MutableMap<Int, Boolean> = mutableMapOf()
  }

  /**
   * The extras must carry a "bundle". Without it, or with an unknown task, nothing happens. Each
   * branch waits for its mixing, cutting or uploading to finish before this call returns.
   */
  override fun onHandleWork(intent: Intent) {
    intent.getBundleExtra("bundle")?.also {
      // A missing task becomes "", which matches no branch, so the intent is only logged.
      val task = it.getString("task") ?: ""
      Logger.instance.error("MediaTaskService", "onHandleIntent: $task")
      when (task) {
        "mix_audio_and_video" -> runBlocking { mixAudioAndVideo(it).join() }
        "mix_video" -> {
          val path = it.getString("video_path") ?: ""
          val courseId = it.getString("course_id") ?: ""
          val opusId = it.getInt("opus_id")
          val type = it.getInt("type")
          // Deletion defaults to true, so a plain video upload removes its file and the temp
          // folders unless the sender passes false.
          val needDelete = it.getBoolean("task_need_delete", true)
          Logger.instance.info(
              "MediaTaskService", "videoPath : $path  opusId: $opusId  uploadFileType : $type courseId: $courseId"
          )
          // uploadFile suspends while the OSS upload runs, so runBlocking on the IO dispatcher
          // holds this worker thread until the upload ends.
          runBlocking(Dispatchers.IO) { uploadFile(path, type, opusId, courseId, needDelete = needDelete) }
        }
        "mix_audio" -> {
          val bundle = intent.getBundleExtra("bundle") ?: return
          val videoTotalDuringMs = bundle.getLong("video_total_during", 0L)
          //  前端传入的各题的时间戳
          val delayMap: HashMap<Int, Long> = bundle.getSerializable("delay_map") as HashMap<Int, Long>
          //合成音频片段 id 列表
          val idList = bundle.getIntegerArrayList("id_list") ?: ArrayList()
          //合成音频片段 type 列表
          val typeList = bundle.getIntegerArrayList("type_list") ?: ArrayList()
          val orderList = bundle.getIntegerArrayList("order_list") ?: ArrayList()
          val type = bundle.getInt("type")
          val courseId = bundle.getString("course_id")
          val opusId = bundle.getInt("opus_id")
          val userAudioPath = bundle.getString("video_path")
          val audioDuringMs = bundle.getLong("cut_timestamp")
          val outputFilePath = bundle.getString("output_path")
          val sessionId = bundle.getInt("session_id")
        }
        "cut_read_poem_item" -> {//读诗歌切片
          val audioPath = it.getString("audio_path") ?: ""
          val cutQuestionId = it.getInt("cut_question_id")
          val cutQuestionType = it.getInt("cut_question_type")
          val cutQuestionOrder = it.getInt("cut_question_order")
          val cropStartTime = it.getInt("crop_start_time")
          val cropTime = it.getInt("crop_time")
          val cutNextpostTime = it.getLong("cut_nextpost_time")
          val cutTimestamp = it.getLong("cut_timestamp")
          val outPutPath = it.getString("output_path") ?: ""
          val isLastQuestion = it.getBoolean("is_last")
          // join waits for the GlobalScope job, so the cut has finished before onHandleWork
          // returns.
          runBlocking { doTaskCutReadPoemItem(
              audioPath, cutQuestionId, cutQuestionType, cutQuestionOrder, cropStartTime, cropTime, cutNextpostTime,
              cutTimestamp, outPutPath, isLastQuestion
          ).join() }
        }
      }
    }
  }

  /** 音频视频合成 */
  private fun mixAudioAndVideo(bundle: Bundle) = GlobalScope.launch(Dispatchers.IO) {
    // Missing strings fall back to "", and missing numbers fall back to 0. courseId falls back to
    // "0", and auto upload falls back to true.
    val audioPath = bundle.getString("audio_path") ?: ""
    val videoPath = bundle.getString("video_path") ?: ""
    val audioDuringMs = bundle.getLong("cut_timestamp")
    val outputFilePath = bundle.getString("output_path") ?: ""
    val opusId = bundle.getInt("opus_id", 0)
    val courseId = bundle.getString("course_id", "0")
    val type = bundle.getInt("type")
    val isAutoUpload = bundle.getBoolean("task_auto_upload", true)
    val sessionId = bundle.getInt("session_id", 0)
    // This suspends until MediaUtils has finished mixing, and the cut timestamp is passed on as
    // the length of the product.
    doTaskMixVideoAndAudio(audioPath, videoPath, audioDuringMs, outputFilePath, DefaultSynthesisCallback())
    //合成成功 上传音频
    if (type == 6) {
      Logger.instance.info("MediaTaskService", "读古诗背诵作品合成成功")
    }
    // When auto upload is off, the mixed file stays at outputFilePath and the caller has to upload
    // it.
    if (!isAutoUpload) {
      Logger.instance.info("MediaTaskService", "不需要自动上传")
      return@launch
    }
    // needDelete is false, so after this upload the mixed output, its record and the temp folders
    // are all kept.
    uploadFile(outputFilePath, type, opusId, courseId, needDelete = false)
  }

  /** 合成音频与视频 */
  private suspend fun doTaskMixVideoAndAudio(
      audioPath: String, videoPath: String, productTimeStamp: Long, destPath: String, callBack: SynthesisCallback
  ) {
    MediaUtils.mixAudioAndVideo(videoPath, audioPath, productTimeStamp, destPath, callBack = callBack)
  }

  /** 处理切片任务 */
  private fun doTaskCutReadPoemItem(
      inputPath: String, questionId: Int, qTypeId: Int, questionOrder: Int, start: Int, end: Int, nextPostTime: Long,
      timeStamp: Long, targetPath: String, isLast: Boolean
  ) = GlobalScope.launch(
      Dispatchers.IO, block = CutReadPoemTask(
      inputPath, questionId, qTypeId, questionOrder, end, start, nextPostTime, timeStamp, targetPath, isLast
  )
  )

  /**
   * 上传文件 同步调用 oss上传
   */
  private suspend fun uploadFile(filePath: String?, uploadType: Int, opusId: Int, courseId: String, needDelete: Boolean) {
    Logger.instance.info("MediaTaskService", "uploadFile : $filePath  uploadType : $uploadType  opusId : $opusId")
    // A null or empty path ends the call quietly, with no upload and no cleanup.
    if (filePath.isNullOrEmpty()) return
    val file = File(filePath)
    if (!file.exists()) {
      Logger.instance.info("MediaTaskService", "uploadFile don't exist")
      return
    }
    var url = ""
    // The key depends on the type, the user id and the opus id. For example, type 1 with user id
    // 42 and opus id 7 gives "ops_video_mix/42/7/video.mp4", and type 5 gives a cover.png key in
    // place of a video.
    when (uploadType) {
      0 -> {
        val info = AuthManager.instance.userInfo
        url = "ops_audio/${info?.userId}/$opusId/audio.wav"
      }
      1 -> {
        val info = AuthManager.instance.userInfo
        url = "ops_video_mix/${info?.userId}/$opusId/video.mp4"
      }
      2 -> {
        val info = AuthManager.instance.userInfo
        url = "ops_readpoem_video_mix/${info?.userId}/$opusId/video.mp4"
      }
      3 -> {
        val info = AuthManager.instance.userInfo
        url = "ops_read_small_stage_mix/${info?.userId}/$opusId/video.mp4"
      }
      4 -> {
        val info = AuthManager.instance.userInfo
        url = "activity_video_mix/${info?.userId}/$opusId/video.mp4"
      }
      5 -> {
        val info = AuthManager.instance.userInfo
        url = "activity_video_cover/${info?.userId}/$opusId/cover.png"
      }
      6 -> {//读诗歌背诵作品
        val info = AuthManager.instance.userInfo
        url = "ops_read_poem_recite_mix/${info?.userId}/$opusId/video.mp4"
      }
    }

    Logger.instance.info("MediaTaskService", "url : $url")
    //同步上传
    val uploadResult = Ref.BooleanRef()
    uploadResult.element = false
    OssManager.instance.uploadToOss(url, filePath, OssUploadCallback(
        uploadType, opusId, uploadResult
    ))?.waitUntilFinished()
    Logger.instance.info("MediaTaskService", "waitUntilFinished ${uploadResult.element}")
    // After a failed upload the file, the record and the folders are all kept, so the work can be
    // tried again.
    if (!uploadResult.element) {
      return
    }
    if (!needDelete) {
      Logger.instance.info("MediaTaskService", "不需要删除临时文件夹")
      return
    }
    // The record is removed only after a successful upload that also asked for deletion.
    OpusRecordRepositoryHolder.getInstance().deleteRecord(opusId, url)
    //删除视频
    val video = File(filePath)
    if (video.exists()) {
      Logger.instance.info("MediaTaskService", "视频删除完成 $filePath  $opusId  $url")
      video.delete()
    }
    //删除音频文件夹
    FileUtils.deleteFolder(TempFolderPaths.getAudioFolder())
    Logger.instance.info("MediaTaskService", "删除音频文件夹 ${TempFolderPaths.getAudioFolder()}")
    //删除视频文件夹
    FileUtils.deleteFolder(TempFolderPaths.getVideoFolder())
    Logger.instance.info("MediaTaskService", "删除视频文件夹 ${TempFolderPaths.getVideoFolder()}")
    Logger.instance.info("MediaTaskService", "上报视频完成  $filePath  $opusId  $url")
  }

  /**
   * Apart from the base class cleanup, this only logs that the service has stopped.
   */
  override fun onDestroy() {
    super.onDestroy()
    Logger.instance.info("MediaTaskService", "onDestroy")
  }
}
