/*
 * Runs ExoPlayer over a list of radio items as a started, foreground Android service and keeps a
 * custom notification in step with playback. A playlist and start index come in through
 * onStartCommand extras. playMusic prepares an HTTP source and starts it, and getPlayInfo moves
 * the shared companion index currentPosition with wraparound. Commands come from EventBus events
 * (onAction, setPosition), from four broadcast actions registered in onCreate, and from the
 * player's end-of-track callback, which advances to the next item. While playing, a handler loop
 * posts elapsed time and duration every 500 ms. Every state change rebuilds both RemoteViews and
 * reposts the notification once the cover image has been tried.
 */
package com.baijiahulian.maodou.ui

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.media.session.MediaSessionCompat
import android.widget.RemoteViews
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.manager.NotifyHelper
import com.baijiahulian.maodou.radio.manager.RadioBroadCastReceiver
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.growingio.android.sdk.autoburry.VdsAgent
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

class RadioService : Service() {

    /**
     * Built once by initPlayer from onCreate; every use goes through ?. so a call before creation
     * does nothing and returns the fallback value.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private var notifyHelper: NotifyHelper? = null
    private var notificationManager: NotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    private var isDarkMode = false
    /**
     * Owns the progress loop driven by messages with what == 1; holds the service weakly so a
     * pending message does not keep it reachable.
     */
    private val timeHandler = RadioHandler(WeakReference(this))
    private val actionReceiver = RadioBroadCastReceiver(WeakReference(this))

    /**
     * Replaced whole by onStartCommand when extras carry play_info. While it is empty, getPlayInfo
     * returns a blank item and the notification falls back to the app name and launcher icon.
     */
    private var playList: List<RadioItemInfo> = listOf()

    /**
     * Errors are only logged. STATE_ENDED is the only state acted on: it announces the end,
     * advances the index with wraparound and plays that item, so the list loops forever.
     */
    private val eventListener = object : Player.EventListener {
        override fun onPlayerError(error: ExoPlaybackException) {
            XLog.instance.error(RadioService.TAG, "onPlayerError: ${error.type} ${error.message}")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            XLog.instance.debug(RadioService.TAG, "playbackState: $playbackState")
            when (playbackState) {
                Player.STATE_ENDED -> {
                    EventBus.getDefault().post(RadioPlayEvent(Player.STATE_ENDED))
                    playMusic(getPlayInfo(Player.STATE_ENDED))
                    sendNotification(Player.STATE_READY)
                }
            }
        }
    }

    fun isNightMode(): Boolean {
        // Masks uiMode down to its night bits, so an undefined night mode counts as day.
        return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }


    companion object {
        private const val TAG = "RadioService"
        /**
         * True from onCreate until onDestroy; other code can read it without a service instance.
         */
        var IS_SERVICE_LIVE = false
        /**
         * Kept in the companion, so the index outlives a single service instance within the
         * process and is read by sendNotification, realSendNotification and sendSimpleNotify as an
         * index into playList.
         */
        var currentPosition = 0

        /**
         * The no-argument Handler constructor binds to the looper of the thread that builds the
         * service. While the service is reachable, each what == 1 message reschedules itself 500
         * ms later even when paused, so the loop runs until removeMessages or
         * removeCallbacksAndMessages clears it. Once the service is collected, nothing reschedules
         * and the loop ends.
         */
        private class RadioHandler(private val serviceRef: WeakReference<RadioService>) : Handler() {
            override fun handleMessage(msg: Message) {
                val service = serviceRef.get()
                service?.let {
                    if (msg.what == 1) {
                        if (it.isPlaying()) {
                            val cur = it.getCurrent()
                            val dur = it.getDuration()
                            EventBus.getDefault().post(RadioDuringEvent(dur, cur))
                        }
                        sendMessageDelayed(it.createMsgForTimeBar(), 500)
                    }

                }

            }

        }
    }

    /**
     * Order matters: notifyHelper and notificationManager must exist before the channel is
     * created, and the channel before any notification is posted from onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        IS_SERVICE_LIVE = true
        XLog.instance.debug(RadioService.TAG, "onCreate() called")
        notifyHelper = NotifyHelper.builder.attach(this)
        isDarkMode = isNightMode()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        notifyHelper?.createChannel("maodou_radio", "maodou_radio", "", notificationManager!!)
        // The media session names the broadcast receiver class as its media-button receiver.
        mediaSession = MediaSessionCompat(this, "maodou", ComponentName(this, RadioBroadCastReceiver::class.java), null)
        initPlayer()
        // Registration lets onAction and setPosition receive events; onDestroy undoes it.
        EventBus.getDefault().register(this)
        val filter = IntentFilter()
        // These four action strings match the Intents that sendNotification wraps in
        // PendingIntents for the notification buttons.
        filter.addAction("action_next")
        filter.addAction("action_start")
        filter.addAction("action_last")
        filter.addAction("action_cancel")
        registerReceiver(actionReceiver, filter)
    }

    override fun onBind(intent: Intent?): IBinder? {
        XLog.instance.debug(RadioService.TAG, "onBind() called with: intent = [$intent]")
        // Returning null means the service can only be started, never bound.
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        XLog.instance.debug(RadioService.TAG, "onUnbind() called with: intent = [$intent]")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId)
        XLog.instance.debug(RadioService.TAG, "onStartCommand() called with: intent = [$intent], flags = [$flags], startId = [$startId]")
        // On Android O and later this puts the service in the foreground with a plain notification
        // before any playlist work.
        sendSimpleNotify()
        // The extra is cast unchecked to a list of RadioItemInfo; nothing checks the element type
        // here.
        val validPlayList = intent?.extras?.get("play_info")
        validPlayList?.let {
            playList = it as List<RadioItemInfo>
        }
        // Bundle.getInt returns 0 for a missing key, so position is null only when the intent or
        // its extras are null. Example: an intent with play_info but no play_position sets
        // currentPosition to 0, while a null intent keeps the previous index.
        val position = intent?.extras?.getInt("play_position")
        currentPosition = position ?: currentPosition
        XLog.instance.debug(RadioService.TAG, "onStartCommand : position : $position")
        XLog.instance.debug(RadioService.TAG, "onStartCommand : playList : $playList current $currentPosition")
        // New-list branch: starts the chosen item directly, then restarts the progress loop after
        // one second.
        if (validPlayList != null && playList.isNotEmpty()) {
            playMusic(playList[position ?: 0])
            sendNotification(Player.STATE_READY)
            timeHandler.postDelayed({
                timeHandler.removeMessages(1)
                timeHandler.sendMessage(createMsgForTimeBar())
            }, 1000)
        } else {
            // No new list: redraws the notification and resumes whatever source the player already
            // holds.
            sendNotification(Player.STATE_READY)
            play()
        }
        // Hands back the default start mode from Service.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        IS_SERVICE_LIVE = false
        XLog.instance.debug(RadioService.TAG, "onDestroy() called")
        EventBus.getDefault().unregister(this)
        // Mirrors the registrations done in onCreate; unregistering twice would throw, so
        // onDestroy must run once per onCreate.
        unregisterReceiver(actionReceiver)
        exoPlayer?.let {
            it.stop()
            it.release()
        }
        // Drops the progress loop and any delayed runnable from onStartCommand, so no
        // RadioDuringEvent follows destruction.
        timeHandler.removeCallbacksAndMessages(null)
    }

    private fun initPlayer() {
        // With playWhenReady false, prepare() only buffers and play() decides when sound starts.
        // Removing the listener before adding it keeps it from being registered twice.
        if (exoPlayer == null) {
            exoPlayer = SimpleExoPlayer.Builder(this).build()
            // 准备就绪后不自动播放
            exoPlayer?.setPlayWhenReady(false)
            exoPlayer?.removeListener(eventListener)
            exoPlayer?.addListener(eventListener)
        }
    }

    @Subscribe
    fun onAction(event: RadioServiceActionEvent) {
        XLog.instance.debug(RadioService.TAG, "onAction $event")
        when (event.action) {
            Player.STATE_READY -> play()
            Player.STATE_BUFFERING -> pause()
            Player.STATE_ENDED -> next()
            5 -> last()
            7 -> {
                // 切换深色模式
                isDarkMode = !isDarkMode
                // The icon follows actual playback, so a paused player keeps the play icon after
                // the redraw.
                if (isPlaying()) {
                    sendNotification(Player.STATE_READY)
                } else {
                    sendNotification(Player.STATE_BUFFERING)
                }
            }
            else -> {
                // no-op
            }
        }
    }

    @Subscribe
    fun setPosition(event: RadioServicePositionEvent) {
        XLog.instance.debug(RadioService.TAG, "setPosition $event")
        setPosition(event.time)
    }

    private fun prepareData(info: RadioItemInfo) {
        // Builds a progressive HTTP source from the item's url with a literal user-agent string.
        // prepare() swaps out the previous source, but playback only starts through play().
        val mediaSource = Uri.parse(info.url)
        val sourceFactory = DefaultHttpDataSourceFactory("user-agent")
        val source = ProgressiveMediaSource.Factory(sourceFactory).createMediaSource(mediaSource)
        exoPlayer?.prepare(source)
    }

    /**
     * ENDED moves forward, 5 moves back and any other action returns the current item, wrapping at
     * both ends. Example with three items: index 2 plus ENDED gives 3, which wraps to 0; index 0
     * with 5 gives -1, which wraps to 2. An empty list returns a blank item without touching the
     * index.
     */
    private fun getPlayInfo(action: Int): RadioItemInfo {
        if (playList.isEmpty()) {
            return RadioItemInfo()
        }
        XLog.instance.debug(RadioService.TAG, "getPlayInfo : before current : $currentPosition  action : $action")
        when (action) {
            Player.STATE_ENDED -> currentPosition++
            5 -> currentPosition--
        }
        if (currentPosition < 0) {
            currentPosition = playList.size - 1
        }
        if (currentPosition >= playList.size) {
            currentPosition = 0
        }
        XLog.instance.debug(RadioService.TAG, "getPlayInfo : after current : $currentPosition")
        return playList[currentPosition]
    }

    /**
     * play() already posts a READY notification, so callers that post another one redraw it twice.
     */
    private fun playMusic(info: RadioItemInfo) {
        XLog.instance.debug(RadioService.TAG, "playMusic() called")
        prepareData(info)
        play()
    }

    /**
     * Rebuilds both layouts from scratch on each call. playState only picks the start button's
     * icon: READY shows pause, anything else shows play. The title colour follows isNightMode()
     * read at call time.
     */
    private fun sendNotification(playState: Int) {
        XLog.instance.debug(RadioService.TAG, "sendNotification() called $playState")
        var remoteView: RemoteViews?
        remoteView = notifyHelper?.createRemoteView(this, R.layout.radio_notification_layout)
        var smallRemoteView: RemoteViews?
        smallRemoteView = notifyHelper?.createRemoteView(this, R.layout.radio_notification_low_layout)
        // 根据深色模式设置标题颜色
        val nightMode = isNightMode()
        if (nightMode) {
            remoteView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
            smallRemoteView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#CDCDCD"))
        } else {
            remoteView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
            smallRemoteView?.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
        }
        // All four PendingIntents share request code 1 but differ by action, so they don't replace
        // one another. FLAG_CANCEL_CURRENT swaps out the previous intent for the same action on
        // each redraw, and FLAG_IMMUTABLE is required on newer Android targets.
        val pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // 上一首
        val lastAction = Intent("action_last")
        // Each getBroadcast sits between a before/after pair of VdsAgent calls with the same
        // arguments; keep the three together when editing.
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, lastAction, pendingFlags)
        val lastIntent = PendingIntent.getBroadcast(
            this, 1,
            lastAction, pendingFlags
        )
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, lastAction, pendingFlags, lastIntent)
        remoteView?.setOnClickPendingIntent(R.id.radioNotifyBack, lastIntent)
        smallRemoteView?.setOnClickPendingIntent(R.id.radioNotifyBack, lastIntent)
        // 下一首
        val upAction = Intent("action_next")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, upAction, pendingFlags)
        val upIntent = PendingIntent.getBroadcast(
            this, 1,
            upAction, pendingFlags
        )
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, upAction, pendingFlags, upIntent)
        remoteView?.setOnClickPendingIntent(R.id.radioNotifyUp, upIntent)
        smallRemoteView?.setOnClickPendingIntent(R.id.radioNotifyUp, upIntent)
        // 播放
        val startAction = Intent("action_start")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, startAction, pendingFlags)
        val startIntent = PendingIntent.getBroadcast(
            this, 1,
            startAction, pendingFlags
        )
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, startAction, pendingFlags, startIntent)
        remoteView?.setOnClickPendingIntent(R.id.radioNotifyStart, startIntent)
        smallRemoteView?.setOnClickPendingIntent(R.id.radioNotifyStart, startIntent)
        // 关闭
        val cancelAction = Intent("action_cancel")
        VdsAgent.onPendingIntentGetBroadcastBefore(this, 1, cancelAction, pendingFlags)
        val cancelIntent = PendingIntent.getBroadcast(
            this, 1,
            cancelAction, pendingFlags
        )
        VdsAgent.onPendingIntentGetBroadcastAfter(this, 1, cancelAction, pendingFlags, cancelIntent)
        remoteView?.setOnClickPendingIntent(R.id.radioNotifyClose, cancelIntent)
        smallRemoteView?.setOnClickPendingIntent(R.id.radioNotifyClose, cancelIntent)

        // Logged only; the icon below comes from playState, not from the player.
        XLog.instance.debug(RadioService.TAG, "isplaying : ${this.isPlaying()}")
        if (playState == Player.STATE_READY) {
            remoteView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
            smallRemoteView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_pause)
        } else {
            remoteView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
            smallRemoteView?.setImageViewResource(R.id.radioNotifyStart, R.drawable.notify_play)
        }
        if (playList.isNotEmpty()) {
            // Assumes currentPosition is inside the list, which getPlayInfo keeps true after it
            // runs.
            remoteView?.setTextViewText(R.id.radioNotifyTitle, playList[currentPosition].title)
            smallRemoteView?.setTextViewText(R.id.radioNotifyTitle, playList[currentPosition].title)
            // Corner radius is 5 dp converted to pixels for the current screen.
            val opt = RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(this, 5f)))
            // The load is asynchronous, so a non-empty list posts only from a callback: after
            // success, failure or a clear. The two RemoteViews are captured by the target and
            // filled in before posting.
            Glide.with(this)
                .asBitmap()
                .apply(opt)
                .load(playList[currentPosition].cover)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        realSendNotification(remoteView, smallRemoteView)
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {
                        super.onLoadCleared(placeholder)
                        realSendNotification(remoteView, smallRemoteView)
                    }
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        remoteView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                        smallRemoteView?.setImageViewBitmap(R.id.radioNotifyCover, resource)
                        realSendNotification(remoteView, smallRemoteView)
                    }
                })
        } else {
            // No list, so there is no cover to load and the notification is posted at once.
            remoteView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            smallRemoteView?.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
            realSendNotification(remoteView, smallRemoteView)
        }
    }

    private fun realSendNotification(remoteView: RemoteViews?, smallRemoteView: RemoteViews?) {
        // Skipped quietly when notifyHelper is null and no views were built.
        if (remoteView == null || smallRemoteView == null) {
            return
        }
        var notification: Notification? = null
        // From Android O the notification is posted through startForeground with id 1 on the
        // maodou_radio channel. Below O it is a normal notification with tag maodou_radio and id
        // 1, and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notifyHelper?.createForeNotification(
                if (playList.isNotEmpty()) {
                    playList[currentPosition].title
                } else {
                    getString(R.string.app_name_release)
                }, "maodou_radio", smallRemoteView, remoteView, this
            )
            startForeground(1, notification)
        } else {
            notification = notifyHelper?.createMediaStyleNotification(
                if (playList.isNotEmpty()) {
                    playList[currentPosition].title
                } else {
                    getString(R.string.app_name_release)
                }, smallRemoteView, remoteView, this
            )
            notificationManager?.let {
                it.notify("maodou_radio", 1, notification)
                VdsAgent.onNotify(it, "maodou_radio", 1, notification)
            }
        }
    }

    fun sendSimpleNotify() {
        var notification: Notification? = null
        // On Android O and later only, posts a simple foreground notification under id 1, which
        // the full notification later replaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notifyHelper?.createSimpleNotificationForOverO(
                if (playList.isNotEmpty()) {
                    playList[currentPosition].title
                } else {
                    getString(R.string.app_name_release)
                }, "maodou_radio", this
            )
            startForeground(1, notification)
        }
    }

    fun isPlaying(): Boolean {
        // ExoPlayer reports playing only when ready, playWhenReady is set and playback is not
        // suppressed, so buffering counts as not playing.
        return exoPlayer?.isPlaying ?: false
    }

    fun play() {
        XLog.instance.debug(RadioService.TAG, "play() called with isSetData = [$]")
        // Only flips playWhenReady. A call on a prepared but ended or idle player does not restart
        // it. The progress loop is restarted, so only one runs however often play is called.
        if (exoPlayer?.isPlaying != true) {
            exoPlayer?.setPlayWhenReady(true)
        }
        timeHandler.removeMessages(1)
        timeHandler.sendMessage(createMsgForTimeBar())
        // Subscribers get READY and the notification shows the pause icon even if the player is
        // still buffering.
        EventBus.getDefault().post(RadioPlayEvent(Player.STATE_READY))
        sendNotification(Player.STATE_READY)
    }

    fun pause() {
        XLog.instance.debug(RadioService.TAG, "pause() called with isSetData = []")
        // playWhenReady, not isPlaying: a track still buffering must not start after the pause.
        if (exoPlayer?.playWhenReady == true) {
            exoPlayer?.setPlayWhenReady(false)
        }
        // This clears everything, including the one-second runnable from onStartCommand, so a
        // pause in that window leaves the loop stopped.
        timeHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().post(RadioPlayEvent(Player.STATE_BUFFERING))
        sendNotification(Player.STATE_BUFFERING)
    }

    fun next() {
        XLog.instance.debug(RadioService.TAG, "MusicBinder next() called")
        // playMusic's inner play() posts READY first, so subscribers see READY and then ENDED for
        // one skip.
        playMusic(getPlayInfo(Player.STATE_ENDED))
        EventBus.getDefault().post(RadioPlayEvent(Player.STATE_ENDED))
        sendNotification(Player.STATE_READY)
    }

    fun last() {
        XLog.instance.debug(RadioService.TAG, "MusicBinder last() called")
        // Code 5 means previous: getPlayInfo steps the index back with wraparound.
        playMusic(getPlayInfo(5))
        EventBus.getDefault().post(RadioPlayEvent(5))
        sendNotification(Player.STATE_READY)
    }

    fun getCurrent(): Long {
        return exoPlayer?.currentPosition ?: 0L
    }

    fun getDuration(): Long {
        // Before the duration is known, ExoPlayer returns C.TIME_UNSET, and it is passed through
        // unchanged.
        return exoPlayer?.duration ?: 0L
    }

    fun setPosition(time: Long) {
        XLog.instance.debug(RadioService.TAG, "setPosition : $time")
        // Seeks in milliseconds and then resumes, so seeking while paused starts playback.
        exoPlayer?.seekTo(time)
        play()
    }

    private fun createMsgForTimeBar(): Message {
        // Takes a pooled Message each time, because a message already sent cannot be sent again.
        // what = 1 is the only code RadioHandler acts on.
        val message = Message.obtain()
        message.what = 1
        return message
    }


}
