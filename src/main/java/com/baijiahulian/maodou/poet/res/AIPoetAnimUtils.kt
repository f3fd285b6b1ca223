/*
 * download fetches the poet's zip next to its folder through FileDownloadTask and, on success,
 * unpacks it on the thread that reported it, rewrites the config paths to full paths on the poet
 * and writes poet.json. getAnimRes reads that file back, and isDownloaded compares its cover URL,
 * so a changed cover means a new download.
 */
package com.baijiahulian.maodou.poet.res

import com.baijiahulian.maodou.poet.FileDownloadListener
import com.baijiahulian.maodou.poet.FileDownloadStatus
import com.baijiahulian.maodou.poet.FileDownloadTask
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.utils.ZipUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ixtavan.maodou.extern_course.CourseFileConfig
import java.io.File

/**
 * A poet's animation resource (the Lottie animations and voices of the talk): a zip downloaded
 * and unpacked once per poet and cover. The zip holds config.json, the animations by name with
 * their files and the voices by name; once unpacked the poet with the files' full paths is kept
 * beside them (poet.json).
 */
object AIPoetAnimUtils {
    /**
     * Mirrors config.json; its paths are relative to the unpacked folder.
     */
    private class Config(
        @SerializedName("animMap") val animMap: Map<String, AIPoetAnimFile>? = null,
        @SerializedName("voiceMap") val voiceMap: Map<String, String>? = null
    )

    private fun dir(animResId: String) = CourseFileConfig.getCourseDir() + "ai_poet/" + animResId

    /**
     * No poet.json gives null, which never equals the non-null cover URL, so the result is false.
     */
    fun isDownloaded(animResId: String, coverUrl: String): Boolean =
        getAnimRes(animResId)?.getCoverUrl() == coverUrl

    fun getAnimRes(animResId: String): AIPoetItemData? =
        File(dir(animResId), "poet.json").takeIf { it.exists() }?.let {
            Gson().fromJson(it.readText(), AIPoetItemData::class.java)
        }

    fun download(poet: AIPoetItemData, listener: AIPoetAnimDownloadListener) {
        val dir = dir(poet.getAnimResId())
        val task = FileDownloadTask(poet.poetResourceUrl, "$dir.zip")
        task.addChild(object : FileDownloadListener {
            override fun onStatusListener(status: FileDownloadStatus, process: Int) {
                when (status) {
                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOADING -> listener.onProgress(process)
                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_SUCCESS -> try {
                        unpack(poet, dir)
                        listener.onComplete(poet)
                    } catch (e: Exception) {
                        listener.onFailed(e)
                    }
                    FileDownloadStatus.DOWNLOAD_STATUS_DOWNLOAD_ERROR ->
                        listener.onFailed(IllegalStateException("download failed: ${poet.poetResourceUrl}"))
                    else -> {}
                }
            }
        })
        task.start()
    }

    private fun unpack(poet: AIPoetItemData, dir: String) {
        val zip = File("$dir.zip")
        // Clears the previous unpack so files missing from the new zip do not linger.
        File(dir).deleteRecursively()
        ZipUtils.unzip(zip, dir)
        // With the zip gone, a later download finds no non-empty file and fetches again rather
        // than reporting an old success.
        zip.delete()
        val config = Gson().fromJson(File(dir, "config.json").readText(), Config::class.java)
        // Example: a jsonPath of breath/data.json becomes the folder path joined with
        // breath/data.json; a missing animMap gives an empty map.
        poet.animMap = config.animMap.orEmpty().mapValues { (_, file) ->
            AIPoetAnimFile(File(dir, file.jsonPath).path, File(dir, file.imagesPath).path)
        }
        config.voiceMap.orEmpty().forEach { (name, path) -> poet.getVoiceMap()[name] = File(dir, path).path }
        // Written last, so poet.json, and with it isDownloaded, appears only after the unpack
        // fully succeeded.
        File(dir, "poet.json").writeText(Gson().toJson(poet))
    }
}
