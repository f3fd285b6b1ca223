/*
 * Binder given to clients of BgMusicService that passes start, play, pause and state queries on to
 * the service. It holds the service only through a weak reference, so it does not keep the service
 * alive. Each call first resolves the service through getServiceImpl and returns false or does
 * nothing once the service is gone.
 */
package com.baijiahulian.maodou.ui

import android.media.MediaPlayer
import android.os.Binder

import com.ixtavan.ei.common.utils.XLog

import java.lang.ref.WeakReference

class MusicBinder(service: BgMusicService) : Binder() {

    private var serviceRef: WeakReference<BgMusicService>? = null

    init {
        serviceRef = WeakReference(service)
    }

    /**
     * Returns null when the reference is unset or its target has been garbage-collected, and
     * callers treat that as nothing to do.
     */
    private fun getServiceImpl():BgMusicService? {
        return if (serviceRef != null && serviceRef!!.get() != null) {
            serviceRef!!.get()
        } else {
            null
        }
    }

    fun start() {
        getServiceImpl()?.start()
    }

    fun isSetData(): Boolean {
        return getServiceImpl()?.isSetData() ?: false
    }

    fun isPlaying(): Boolean {
        val player: MediaPlayer? = getServiceImpl()?.getMediaPlayer()
        return player?.isPlaying ?: false
    }

    /**
     * Starts the player only if the service reports its data is set and the player is not already
     * playing. Returns the player's playing state after the call, so true means audio is running.
     */
    fun play(): Boolean {
        XLog.debug(TAG, "play() called with isSetData = [" + isSetData() + "]")
        val service = getServiceImpl()
        if (service != null) {
            val player = service.getMediaPlayer()

            if (isSetData()) {
                if (!player!!.isPlaying) {
                    player.start()
                }
            }
            return player!!.isPlaying
        }
        return false
    }

    /**
     * Mirror of play: it pauses only when data is set and the player is playing. It returns the
     * resulting playing state, so false means the player is now paused.
     */
    fun pause(): Boolean {
        XLog.debug(TAG, "pause() called with isSetData = [" + isSetData() + "]")
        val service = getServiceImpl()
        if (service != null) {
            val player = service.getMediaPlayer()
            if (isSetData()) {
                if (player!!.isPlaying) {
                    player.pause()
                }
            }
            return player!!.isPlaying
        }
        return false
    }

    companion object {
        const val TAG = "MusicBinder"
    }
}
