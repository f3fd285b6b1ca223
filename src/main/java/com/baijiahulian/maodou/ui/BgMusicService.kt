package com.baijiahulian.maodou.ui

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.ixtavan.ei.common.utils.XLog

/**
 * The home's background music: a looping player of the asset bg_music.mp3, bound through
 * MusicBinder, which plays and pauses it. Without the asset the player stays empty.
 */
class BgMusicService : Service() {

    private var mediaPlayer: MediaPlayer? = null
    private var setData = false

    override fun onBind(intent: Intent?): IBinder {
        start()
        return MusicBinder(this)
    }

    fun start() {
        if (mediaPlayer != null) return
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            assets.openFd(MUSIC).use { player.setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            player.isLooping = true
            player.prepare()
            setData = true
        } catch (e: Exception) {
            XLog.d(TAG, "no background music: $e")
        }
    }

    fun isSetData(): Boolean = setData

    fun getMediaPlayer(): MediaPlayer? = mediaPlayer

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        setData = false
        super.onDestroy()
    }

    companion object {
        const val TAG = "BgMusicService"
        const val MUSIC = "bg_music.mp3"
    }
}
