package com.ixtavan.maodou.extern_course.storage

import com.ixtavan.maodou.extern_course.media.MediaDirs

/**
 * The folders recordings and videos are made in until they are uploaded.
 */
object TempFolderPaths {
    fun getAudioFolder(): String = MediaDirs.audioDir()

    fun getVideoFolder(): String = MediaDirs.videoDir()
}
