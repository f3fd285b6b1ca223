/*
 * Plays MP3 segments one after another, in the order callers hand them in. playAudio queues each
 * segment with its end flag and action label and starts a coroutine on the IO scope. That
 * coroutine writes the segment to a temp file and hands it to ExoPlayer on the main thread. When
 * playback reaches the ended state, onPlayAudioSegmentEnd releases the busy flag and starts the
 * next segment. The callback hears onPlaybackStarted once per stream and onPlaybackEnded when a
 * segment flagged as the end finishes.
 */
package com.baijiahulian.maodou.poet.audio

import android.content.Context
import android.net.Uri
import com.ixtavan.ei.common.utils.XLog
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 将MP3数据片段排队，逐段写入临时文件后用ExoPlayer依次播放
 */
class Mp3Player(private val context: Context) {
    // 使用ExoPlayer
    private var player: SimpleExoPlayer? = null
    /**
     * Holds the current segment's file; it is deleted before the next one is created, so this
     * player keeps at most one of its temp files at a time.
     */
    private var tempFile: File? = null

    private var listener: AudioStreamCallback? = null

    /**
     * True once the current stream has reported a start; it is reset only when a segment marked as
     * the end finishes.
     */
    private var audioExisted: Boolean = false

    private var playerListener: Player.EventListener? = null

    /**
     * While set, no new segment is started; the segment already loaded is paused through
     * playWhenReady.
     */
    private var paused = false

    fun setListener(listener: AudioStreamCallback) {
        this.listener = listener
    }

    private val audioQueue = LinkedBlockingQueue<Triple<ByteArray, Boolean, String>>() // 队列，用于存储待播放的音频数据、是否为结尾和动作标识
    /**
     * Acts as the lock that lets only one coroutine load a segment at a time; every extra launch
     * sees true and returns.
     */
    private val isPlaying = AtomicBoolean(false)

    /**
     * Cleared only by stop; after that, further segments are ignored.
     */
    private var active: Boolean = true

    /**
     * A null segment is dropped, but an empty array is queued and can still close a stream through
     * its end flag.
     */
    fun playAudio(mp3Data: ByteArray?, actionFlag: String, isEnd: Boolean) {
        if (!active) return
        if (mp3Data == null) {
            return
        }
        XLog.instance.debug("Mp3Player", "enqueue arraysize: ${mp3Data.size} isEnd: $isEnd")
        audioQueue.offer(Triple(mp3Data, isEnd, actionFlag))
        processNextAudio()
    }

    private fun processNextAudio() {
        ioScope.launch {
            if (paused) {
                return@launch
            }
            // Example: three quick calls launch three coroutines, but only the first one wins this
            // swap; the others rely on the segment-end chain to drain the queue.
            if (!isPlaying.compareAndSet(false, true)) {
                XLog.instance.debug("Mp3Player", "is playing")
                return@launch
            }
            val audioData = audioQueue.poll()
            if (audioData == null) {
                XLog.instance.debug("Mp3Player", "no audio waiting to play")
                isPlaying.set(false)
                return@launch
            }
            // An empty segment never reaches the player. It still counts as the stream's start and
            // is completed at once.
            if (audioData.first.isEmpty()) {
                XLog.instance.debug("Mp3Player", "empty audio, isEnd: ${audioData.second}")
                if (!audioExisted) {
                    listener?.onPlaybackStarted(audioData.third)
                }
                audioExisted = true
                onPlayAudioSegmentEnd(audioData)
                return@launch
            }
            XLog.instance.debug("Mp3Player", "play audio: ${audioData.first.size}, isEnd: ${audioData.second}")
            // The player is built on the main thread so that every call to it stays on that one
            // thread.
            if (player == null) {
                withContext(Dispatchers.Main) {
                    player = SimpleExoPlayer.Builder(context).build()
                }
            }

            try {
                tempFile?.let {
                    if (it.exists()) {
                        it.delete()
                    }
                }
                // If getExternalFilesDir returns null, createTempFile falls back to the default
                // temp directory.
                tempFile = File.createTempFile("temp_mp3", ".mp3", context.getExternalFilesDir(null))

                FileOutputStream(tempFile).use { outputStream ->
                    outputStream.write(audioData.first)
                }

                val mp3URI = Uri.fromFile(tempFile)

                val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "MP3Player"))
                val extractorsFactory = DefaultExtractorsFactory()
                val audioSource = ExtractorMediaSource(mp3URI, dataSourceFactory, extractorsFactory, null, null)

                // Each segment adds a fresh listener. Its audioData is the segment loaded here, so
                // its callbacks refer to that segment.
                withContext(Dispatchers.Main) {
                    player?.let {
                        playerListener = object : Player.EventListener {
                            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                                XLog.instance.debug("Mp3Player", "state changed: $playbackState")
                                // ExoPlayer.STATE_ENDED
                                if (playbackState == 4) {
                                    // The listener is removed on end so that it cannot fire again
                                    // for the next segment's states.
                                    playerListener?.let { pl ->
                                        it.removeListener(pl)
                                    }
                                    onPlayAudioSegmentEnd(audioData)
                                } else if (playbackState == Player.STATE_READY) {
                                    if (!audioExisted) {
                                        listener?.onPlaybackStarted(audioData.third)
                                    }
                                    audioExisted = true
                                }
                            }
                        }
                        it.addListener(playerListener!!)
                        it.playWhenReady = true
                        it.volume = 1f
                        it.prepare(audioSource)
                    }
                }
            } catch (e: IOException) {
                // A write failure skips the segment but still runs the end step, so the queue
                // keeps moving and any end flag is still reported.
                XLog.instance.error("Mp3Player", "error: ${e.stackTraceToString()}")
                onPlayAudioSegmentEnd(audioData)
            }
        }
    }

    /**
     * Example: with A (not the end) and B (the end), A's finish only starts B; B's finish fires
     * onPlaybackEnded and clears audioExisted, so the next stream reports a fresh start.
     */
    private fun onPlayAudioSegmentEnd(audioData: Triple<ByteArray, Boolean, String>) {
        XLog.instance.debug("Mp3Player", "onPlayAudioSegmentEnd, size: ${audioData.first.size} isEnd: ${audioData.second}")
        isPlaying.set(false)
        XLog.instance.debug("Mp3Player", "set isplaying false")
        if (audioData.second) {
            XLog.instance.debug("Mp3Player", "player end")
            audioExisted = false
            listener?.onPlaybackEnded()
        }
        processNextAudio()
    }

    /**
     * Releases the player and drops all queued segments and the callback; later playAudio calls
     * return early.
     */
    fun stop() {
        active = false
        XLog.instance.debug("Mp3Player", "stop")
        player?.stop()
        player?.release()
        player = null

        tempFile?.let {
            if (it.exists()) {
                it.delete()
            }
        }

        isPlaying.set(false)
        audioQueue.clear()

        listener = null
    }

    fun pause() {
        paused = true
        player?.playWhenReady = false
    }

    /**
     * If a segment is still loaded, isPlaying stays true, so the launch returns and the player
     * simply continues; otherwise the next queued segment starts.
     */
    fun resume() {
        paused = false
        player?.playWhenReady = true
        processNextAudio()
    }

    /**
     * As a property initializer, this runs during construction, before any method can launch on
     * it.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
