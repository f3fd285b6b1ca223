package com.baijiahulian.maodou.utils

import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.CourseApplication
import com.baijiahulian.maodou.course.v3.Question
import java.io.File

/*
 * The folders and file names of the course screens, read through FileUtils2: downloaded course
 * zips, unpacked courses, and the recordings a session makes (audio, camera video, small stage),
 * kept per user under the files folder.
 */

private fun filesPath(): String = CourseApplication.instance.filesDir.absolutePath

/** Where course zips are downloaded; ends with a separator. */
fun FileUtils2.getDownloadDir(): String = filesPath() + File.separator + "download" + File.separator

/** Where activity courses are kept; ends with a separator. */
fun FileUtils2.getCourseRootPath(): String = filesPath() + File.separator + "course" + File.separator

/** Free space of the files folder in MB. */
fun FileUtils2.getAvailableMemorySize(): Long = File(filesPath()).usableSpace / (1024 * 1024)

/** The current user's recordings of the course screens. */
fun FileUtils2.storageDir(): String =
    filesPath() + File.separator + AuthManager.instance.uid + File.separator + "course_record"

fun FileUtils2.audioFolderPath(): String = storageDir() + File.separator + "audio"

fun FileUtils2.getAudioDir(): String = audioFolderPath()

fun FileUtils2.getRecordFolderPath(): String = audioFolderPath()

fun FileUtils2.videoFolderPath(): String = storageDir() + File.separator + "video"

fun FileUtils2.smallStageFolderPath(): String = storageDir() + File.separator + "small_stage"

fun FileUtils2.getMixDir(): String = audioFolderPath() + File.separator + "mix"

fun FileUtils2.mixTempFolderPath(): String = audioFolderPath() + File.separator + "temp"

fun FileUtils2.getTempFolderPath(): String = mixTempFolderPath()

/** id_type_order of a question's recording. */
fun FileUtils2.smallStageAudioName(questionId: Int, questionType: Int, questionOrder: Int): String =
    "${questionId}_${questionType}_$questionOrder"

/** The clip cut from a question's recording, under <audio folder>/clip. */
fun FileUtils2.clipAudioName(questionId: Int, questionType: Int, questionOrder: Int): String =
    smallStageAudioName(questionId, questionType, questionOrder) + ".wav"

fun FileUtils2.getClipFileName(question: Question): String = clipAudioName(question.id, question.type, question.index)

fun FileUtils2.baseName(question: Question): String = smallStageAudioName(question.id, question.type, question.index)

fun FileUtils2.audioFileName(question: Question): String = baseName(question) + ".wav"

/** A question's recorded audio. */
fun FileUtils2.getAudioFilePath(question: Question): String = audioFolderPath() + File.separator + audioFileName(question)

/** A question's camera recording. */
fun FileUtils2.getRecordFilePath(question: Question): String = videoFolderPath() + File.separator + baseName(question) + ".mp4"

/** The part of the session video cut for a question. */
fun FileUtils2.getVideoFilePath(questionId: Int, questionType: Int): String =
    videoFolderPath() + File.separator + "${questionId}_${questionType}_clip.mp4"

/** A question's clip moved to its place in the work. */
fun FileUtils2.delayedAudioPath(questionId: Int): String =
    audioFolderPath() + File.separator + "delayed" + File.separator + "$questionId.wav"

fun FileUtils2.getDelayedAudioPath(question: Question): String = delayedAudioPath(question.id)

/** The mixed audio of a work. */
fun FileUtils2.getWorkAudioPath(): String = audioFolderPath() + File.separator + "work.wav"

/** The video of a work. */
fun FileUtils2.getOpusVideoPath(opusId: Int): String = videoFolderPath() + File.separator + "opus_$opusId.mp4"

fun FileUtils2.deleteFolder(path: String): Boolean = delete(path)

fun FileUtils2.readFile(path: String): String = readText(path)
