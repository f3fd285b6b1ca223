/*
 * Plays the poem radio's tracks with ExoPlayer inside a foreground service and mirrors its state
 * on a notification. onStartCommand loads both orders of the list and the start index. play,
 * pause, next and last then change the player, post a RadioPlayEvent and redraw the notification,
 * while step chooses which unlocked track comes next. The companion's fields are static, so the
 * index and the play mode can be read and set from outside while the service runs. getPlayingId
 * returns -1 once onDestroy has cleared isServiceRunning.
 */
package com.baijiahulian.maodou.radio.poem

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.widget.RemoteViews
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.manager.NotifyHelper
import com.baijiahulian.maodou.radio.manager.RadioBroadCastReceiver
import com.baijiahulian.maodou.radio.manager.RadioConfigManager
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.baijiahulian.maodou.radio.ui.RadioDuringEvent
import com.baijiahulian.maodou.radio.ui.RadioPlayEvent
import com.baijiahulian.maodou.ui.RadioServiceActionEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.ixtavan.ei.common.utils.XLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

/**
 * The poem radio's player, kept in the foreground with the notification's controls. RadioFragment
 * starts it with the list in order ("play_info"), a shuffled copy ("play_random_info") and the
 * index to start at ("play_position"), then drives it with RadioServiceActionEvent codes: 2 pause,
 * 3 play, 4 next, 5 previous, 7 redraw the notification, 8 play the item at currentRadioPosition.
 * It answers with RadioPlayEvent (the same codes) and, every 500 ms while playing, RadioDuringEvent.
 * Locked items are never played: next and previous pass over them.
 */
class RadioPoemService : Service() {

    companion object {
        private const val TAG = "RadioPoemService"
        private const val CHANNEL = "maodou_radio"

        /**
         * Set in onCreate and cleared in onDestroy; getPlayingId reads it to answer -1 while no
         * service runs.
         */
        var isServiceRunning = false

        /** Index, in list order, of the item in the player. */
        var currentRadioPosition = 0

        /** 0 list loop, 1 single loop, 2 random. */
        private var playMode = 0

        fun getPlayMode(): Int = playMode

        /**
         * Only stores the mode. step and the end-of-track listener read it on their next call, so
         * a change takes effect on the next move, not on the track already playing.
         */
        fun setPlayMode(mode: Int) {
            playMode = mode
        }

        /** The list index of the item playing, or -1 while the service is not running. */
        fun getPlayingId(): Int = if (isServiceRunning) currentRadioPosition else -1
    }

    private var exoPlayer: SimpleExoPlayer? = null
    private var notifyHelper: NotifyHelper? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Holds this service only weakly. It is registered in onCreate and unregistered in onDestroy.
     */
    private val actionReceiver = RadioBroadCastReceiver(WeakReference(this))
    /**
     * Runs on the main looper, so tick posts its events from the main thread.
     */
    private val timeHandler = Handler(Looper.getMainLooper())
    /**
     * currentRadioPosition indexes this list, even in random mode; randomPlayList only decides
     * which item comes next.
     */
    private var playList: List<RadioItemInfo> = listOf()
    private var randomPlayList: List<RadioItemInfo> = listOf()

    private val tick = object : Runnable {
        override fun run() {
            if (isPlaying()) {
                EventBus.getDefault().post(RadioDuringEvent(getDuration(), getCurrent()))
            }
            // Reposts itself whether or not anything plays, so the loop keeps running while paused
            // and posts an event only while playing, until onDestroy clears the handler.
            timeHandler.postDelayed(this, 500)
        }
    }

    private val eventListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            XLog.debug(TAG, "playbackState: $state")
            // When a track ends, single loop (mode 1) seeks back to 0 and replays the same item.
            // The other modes call next, which wraps around, so playback goes on past the list's
            // end unless every item is locked.
            if (state == Player.STATE_ENDED) {
                if (playMode == 1) {
                    exoPlayer?.seekTo(0)
                    play()
                } else {
                    next()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        isServiceRunning = true
        notifyHelper = NotifyHelper.builder.attach(this)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
        notifyHelper?.createChannel(CHANNEL, CHANNEL, "", notificationManager)
        exoPlayer = SimpleExoPlayer.Builder(this).build().also {
            // Nothing plays until a track is loaded and play sets playWhenReady.
            it.playWhenReady = false
            it.addListener(eventListener)
        }
        EventBus.getDefault().register(this)
        // These four actions match the pending intents that bindControls puts on the notification
        // and the ones RadioBroadCastReceiver handles.
        val filter = IntentFilter()
        filter.addAction("action_next")
        filter.addAction("action_start")
        filter.addAction("action_last")
        filter.addAction("action_cancel")
        registerReceiver(actionReceiver, filter)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("UNCHECKED_CAST")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The notification goes up before the intent is read. Its title is that of the item at
        // currentRadioPosition in the list held so far, or the app name if there is none.
        sendNotification()
        // Without play_info, a start only refreshes the notification; the old list, position and
        // playback stay as they were.
        val list = intent?.extras?.get("play_info") as? List<RadioItemInfo>
        if (list != null) {
            playList = list
            // Without a shuffled copy, the list in order is used, so random mode then plays in
            // order.
            randomPlayList = intent.extras?.get("play_random_info") as? List<RadioItemInfo> ?: list
            // A missing position reads as 0, and an index outside the list also falls back to 0;
            // for example, position 7 in a list of 5 starts at 0.
            currentRadioPosition = intent.extras?.getInt("play_position") ?: 0
            if (currentRadioPosition !in playList.indices) {
                currentRadioPosition = 0
            }
            val first = playList.getOrNull(currentRadioPosition)
            when {
                // An empty list pauses, which posts code 2 and redraws the notification. A locked
                // starting item is passed over by step(1), which pauses if no unlocked item
                // exists.
                first == null -> pause()
                first.isLocked -> step(1)
                else -> playMusic(first)
            }
            // Removing the callback before posting keeps a single tick loop when the service is
            // started again with a new list.
            timeHandler.removeCallbacks(tick)
            timeHandler.postDelayed(tick, 500)
        }
        // The system does not recreate the service after killing it; it runs again only when
        // started again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false
        EventBus.getDefault().unregister(this)
        unregisterReceiver(actionReceiver)
        // This stops the tick loop. The player is then released and nulled, so later calls through
        // exoPlayer?. do nothing.
        timeHandler.removeCallbacksAndMessages(null)
        exoPlayer?.let {
            it.stop()
            it.release()
        }
        exoPlayer = null
    }

    @Subscribe
    fun onAction(event: RadioServiceActionEvent) {
        XLog.debug(TAG, "onAction ${event.action}")
        when (event.action) {
            3 -> play()
            2 -> pause()
            4 -> next()
            5 -> last()
            7 -> sendNotification()
            // Plays the item the caller put in currentRadioPosition. If that index is out of range
            // or the item is locked, nothing happens and no event is posted.
            8 -> playList.getOrNull(currentRadioPosition)?.takeIf { !it.isLocked }?.let { playMusic(it) }
        }
    }

    /**
     * playWhenReady stays true after a track ends, so the ENDED state is excluded. While
     * buffering, this still reports playing.
     */
    fun isPlaying(): Boolean = exoPlayer?.playWhenReady == true && exoPlayer?.playbackState != Player.STATE_ENDED

    fun play() {
        // With no list there is nothing to resume, so no event is posted and the notification is
        // not changed.
        if (playList.isEmpty()) {
            return
        }
        exoPlayer?.playWhenReady = true
        EventBus.getDefault().post(RadioPlayEvent(3))
        sendNotification()
    }

    fun pause() {
        // Has no empty-list check, because step and onStartCommand also call it when there is
        // nothing to play.
        exoPlayer?.playWhenReady = false
        EventBus.getDefault().post(RadioPlayEvent(2))
        sendNotification()
    }

    fun next() {
        // Code 4 is posted only when step found a track. When step paused instead, pause has
        // already posted code 2.
        if (step(1)) {
            EventBus.getDefault().post(RadioPlayEvent(4))
        }
    }

    fun last() {
        if (step(-1)) {
            EventBus.getDefault().post(RadioPlayEvent(5))
        }
    }

    /**
     * Moves by one in the list of the play mode (the shuffled one in random mode), wrapping at both
     * ends and passing over locked items, and plays what it lands on. With nothing to play it pauses.
     */
    private fun step(direction: Int): Boolean {
        val order = if (playMode == 2) randomPlayList else playList
        if (order.isEmpty()) {
            return false
        }
        val currentId = playList.getOrNull(currentRadioPosition)?.id
        // The current item is found by id in the order used, so in random mode the move starts
        // from its shuffled place. If it is absent, the index is -1 and a forward step lands on
        // entry 0.
        var index = order.indexOfFirst { it.id == currentId }
        for (i in order.indices) {
            // Kotlin's mod keeps the result between 0 and size-1: with 4 items, stepping back from
            // 0 gives 3 and forward from 3 gives 0. The loop tries size positions, the last being
            // the current item itself, so an unlocked current item whose neighbours are all locked
            // is replayed.
            index = (index + direction).mod(order.size)
            val info = order[index]
            if (!info.isLocked) {
                // The item found is mapped back to its list-order index; with duplicate ids the
                // first match wins, and an id missing from playList gives 0.
                currentRadioPosition = playList.indexOfFirst { it.id == info.id }.coerceAtLeast(0)
                playMusic(playList[currentRadioPosition])
                return true
            }
        }
        pause()
        return false
    }

    private fun playMusic(info: RadioItemInfo) {
        XLog.debug(TAG, "playMusic ${info.id} ${info.url}")
        // Saves the id as the last track played, for the radio's saved state, at the moment the
        // track is started.
        RadioConfigManager.getInstance().setRadioId(info.id)
        // Replaces whatever was loaded. prepare loads the new item, and play then sets
        // playWhenReady, posts code 3 and redraws the notification.
        exoPlayer?.setMediaItem(MediaItem.fromUri(Uri.parse(info.url)))
        exoPlayer?.prepare()
        play()
    }

    fun getCurrent(): Long = exoPlayer?.currentPosition ?: 0L

    /**
     * ExoPlayer reports an unknown duration as a negative value, so it is clamped to 0.
     */
    fun getDuration(): Long = exoPlayer?.duration?.coerceAtLeast(0L) ?: 0L

    private fun sendNotification() {
        val title = playList.getOrNull(currentRadioPosition)?.title ?: getString(R.string.app_name_release)
        // Without a NotifyHelper or a view, the method returns without posting anything.
        val big = notifyHelper?.createRemoteView(this, R.layout.radio_notification_layout) ?: return
        val small = notifyHelper?.createRemoteView(this, R.layout.radio_notification_low_layout) ?: return
        for (view in listOf(big, small)) {
            bindControls(view, title)
        }
        // On Android O and later the notification is built on CHANNEL; older versions use the
        // media-style builder.
        val notification: Notification? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyHelper?.createForeNotification(title, CHANNEL, small, big, this)
        } else {
            notifyHelper?.createMediaStyleNotification(title, small, big, this)
        }
        // The id is always 1, so each call replaces the one notification instead of adding
        // another.
        startForeground(1, notification)
    }

    private fun bindControls(view: RemoteViews, title: String) {
        view.setTextViewText(R.id.radioNotifyTitle, title)
        view.setInt(R.id.radioNotifyTitle, "setTextColor", Color.parseColor("#222222"))
        view.setImageViewResource(R.id.radioNotifyCover, R.mipmap.ic_launcher)
        // The play button's icon follows isPlaying at the moment of drawing, which is why play and
        // pause redraw after changing playWhenReady.
        view.setImageViewResource(R.id.radioNotifyStart, if (isPlaying()) R.drawable.notify_pause else R.drawable.notify_play)
        val pairs = listOf(
            R.id.radioNotifyBack to "action_last", R.id.radioNotifyUp to "action_next",
            R.id.radioNotifyStart to "action_start", R.id.radioNotifyClose to "action_cancel"
        )
        for ((id, action) in pairs) {
            // Each pending intent broadcasts only within this package and uses request code 1. The
            // different actions keep the four intents apart, and FLAG_CANCEL_CURRENT replaces the
            // old intent on each redraw.
            val pending = android.app.PendingIntent.getBroadcast(
                this, 1, Intent(action).setPackage(packageName),
                android.app.PendingIntent.FLAG_CANCEL_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            view.setOnClickPendingIntent(id, pending)
        }
    }
}
