/*
 * Plays one sound at a time through a single FlyingPetalsMediaPlayer held in this object. playMp3
 * first releases the previous player. It then builds a new player from an asset, a local path or a
 * URL, depending on type, and sets gainMb after start. Setup failures go to onError, which calls
 * the player's completion listener with null, so a listener waiting for the end of playback still
 * runs even when playback never starts. getMediaDuring reads a file's length on its own, without
 * using the player.
 */
package com.baijiahulian.maodou.utils

import android.content.res.AssetFileDescriptor
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.system.ErrnoException
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.CourseApplication
import java.io.IOException

object MediaUtil {

    /**
     * The one shared player: replaced on each playMp3 call and set to null by releasePlayer.
     */
    private var mp3MediaPlayer: FlyingPetalsMediaPlayer? = null
    /**
     * Name passed to the most recent playMp3 call.
     */
    private var oldFileName = ""

    /** The player of the last playMp3, or null once released. */
    fun getmMediaPlayer(): MediaPlayer? = mp3MediaPlayer

    /**
     * @param fileName 文件名可以是本地的url  也可以是网络的Url
     * @param type      type=1 ；播放assets里的音乐   type=0播放本地的音乐   type=2播放url地址的音乐
     */
    fun playMp3(fileName: String, type: Int, gainMb: Int = 0) {
        // Frees the previous player before anything else, so each call starts with a new player.
        releasePlayer()
        XLog.debug(
                "MediaUtil",
                "playMp3 fileName = [" + fileName + "], type = [" + type + "]"
        )

        try {
            if (null != mp3MediaPlayer && mp3MediaPlayer!!.isPlaying) {

                if (oldFileName.isNotEmpty() && fileName.isNotEmpty() && fileName == oldFileName && fileName != "tone_click_right_character.mp3") {
                    XLog.debug(
                            "MediaUtil",
                            "return oldFileName = [" + oldFileName + "], fileName = [" + fileName + "]"
                    )
                    return
                } else {
                    XLog.debug(
                            "MediaUtil",
                            "stop oldFileName = [" + oldFileName + "], fileName = [" + fileName + "]"
                    )
                    mp3MediaPlayer!!.reset()
                    mp3MediaPlayer!!.release()
                    mp3MediaPlayer = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.error("MediaUtil", "外层 e = [" + e + "]")
            try {
                mp3MediaPlayer!!.reset()
                mp3MediaPlayer!!.release()
                mp3MediaPlayer = null
            } catch (e: Exception) {
                e.printStackTrace()
                onError()
                XLog.error("MediaUtil", "内层 e = [" + e + "]")
            }

        }

        // Recorded before the source is opened, so it holds the requested name even if setup
        // fails.
        oldFileName = fileName
        val afd: AssetFileDescriptor
        // type 1 reads from assets, 0 from a local path synchronously, and 2 from a URL
        // asynchronously. Any other value leaves no player, because the old one was already
        // released.
        if (type == 1) {

            // openFd sits outside the try, so a missing asset throws out of playMp3 without
            // calling onError.
            afd = CourseApplication.instance.assets.openFd(fileName)
            mp3MediaPlayer=FlyingPetalsMediaPlayer()
            try {
                // The descriptor, offset and length together select this file's bytes inside the
                // packaged assets.
                mp3MediaPlayer!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                mp3MediaPlayer!!.prepare()
                mp3MediaPlayer!!.start()
                mp3MediaPlayer!!.gainMb = gainMb
            } catch (e: Exception) {
                onError()
                e.printStackTrace()
            } finally {
                // Closed whether or not setup succeeded.
                afd.close()
            }
            XLog.info("MediaUtil", "play fileName = [" + fileName + "], type = [" + type + "]")
        } else if (type == 0) {

            mp3MediaPlayer=FlyingPetalsMediaPlayer()
            try {
                // Only the exception types listed below are caught. Any other type propagates to
                // the caller.
                mp3MediaPlayer!!.setDataSource(fileName)
                mp3MediaPlayer!!.prepare()
                mp3MediaPlayer!!.start()
                mp3MediaPlayer!!.gainMb = gainMb
                XLog.info("MediaUtil", "play fileName = [" + fileName + "], type = [" + type + "]")
            } catch (e: IOException) {
                e.printStackTrace()
                onError()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                onError()
            } catch (e: SecurityException) {
                e.printStackTrace()
                onError()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                onError()
            } catch (e: ErrnoException) {
                e.printStackTrace()
                onError()
            }

        } else if (type == 2) {
            mp3MediaPlayer=FlyingPetalsMediaPlayer()
            try {
                mp3MediaPlayer!!.setDataSource(fileName)
                // Preparation runs in the background. start and the gain are applied later, in the
                // prepared listener, so playMp3 returns before any sound plays.
                mp3MediaPlayer!!.prepareAsync()
                mp3MediaPlayer!!.setOnPreparedListener {
                    mp3MediaPlayer!!.start()
                    mp3MediaPlayer!!.gainMb = gainMb
                }

                // Logged when preparation is requested, not when playback begins.
                XLog.info("MediaUtil", "play fileName = [" + fileName + "], type = [" + type + "]")
            } catch (e: IOException) {
                e.printStackTrace()
                onError()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                onError()
            } catch (e: SecurityException) {
                e.printStackTrace()
                onError()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                onError()
            }

        }
    }

    /**
     * Safe to call with no player. A failure in reset or release is logged and swallowed.
     */
    fun releasePlayer() {
        XLog.debug(
                "MediaUtil",
                "releasePlayer oldFileName = [" + oldFileName + "]"
        )
        try {
            mp3MediaPlayer?.reset()
            mp3MediaPlayer?.release()
            mp3MediaPlayer = null
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.error(
                    "MediaUtil",
                    "releasePlayer oldFileName = [" + oldFileName + "], e = [" + e + "]"
            )
        }

    }

    /**
     * Returns the same player as getmMediaPlayer.
     */
    fun getMediaPlayer(): MediaPlayer? {
        return mp3MediaPlayer
    }

    private fun onError(){
        // The null argument means the listener receives no player instance.
        mp3MediaPlayer?.completionListener?.onCompletion(null)
    }
    /**
     * 获取音频长度
     *
     * @param path 音频文件路径
     * @return 音频时长，单位毫秒
     */
    fun getMediaDuring(path: String): Long {
        XLog.debug("MediaUtil","getMediaDuring path : $path")
        val retriever = MediaMetadataRetriever()
        var duration = 0L
        // Returns 0 when the file can't be read or has no duration metadata, because the !! and
        // parseLong failures land in the catch.
        try {
            retriever.setDataSource(path)
            duration =
                java.lang.Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Releases the retriever on every path, including failures.
            retriever.release()
        }
        XLog.debug("MediaUtil","getMediaDuring : $duration")
        return duration
    }
}
