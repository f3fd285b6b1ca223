/*
 * Reads an audio file's duration in milliseconds through MediaMetadataRetriever, folding a null or
 * empty path, a missing file, a retriever error and an absent or non-numeric duration into a
 * return of 0.
 */
package com.ixtavan.maodou.extern_course.utils

import android.media.MediaMetadataRetriever
import java.io.File

class AudioUtils {
    companion object {

        /**
         * 获取音频文件时长
         *
         * @param wavFilePath 音频文件路径
         * @return 音频时长（毫秒），失败返回0
         */
        fun getSecondLengthForWav(wavFilePath: String?): Long {
            return if (!wavFilePath.isNullOrEmpty()) {
                val file = File(wavFilePath)
                if (!file.exists()) {
                    // Returns before a retriever is created when the path names no existing file.
                    return 0
                }
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(wavFilePath)
                    val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    // The duration arrives as a string, so anything that does not parse as a Long
                    // yields 0.
                    duration?.toLongOrNull() ?: 0L
                } catch (e: Exception) {
                    0L
                } finally {
                    // Runs after both success and failure, so the retriever is released once per
                    // call.
                    retriever.release()
                }
            } else {
                0
            }
        }
    }
}
