/*
 * Turns the notification's broadcast actions into calls on the radio service it was built with.
 * Both service types share handle by passing their own methods as references.
 */
package com.baijiahulian.maodou.radio.manager

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.baijiahulian.maodou.radio.poem.RadioPoemService
import com.baijiahulian.maodou.ui.RadioService
import java.lang.ref.WeakReference

/**
 * The notification's buttons (action_last, action_next, action_start, action_cancel) for the
 * radio service that registered it: previous, next, play/pause, and close (pause, drop the
 * notification and stop the service).
 */
class RadioBroadCastReceiver(private val serviceRef: WeakReference<out Service>) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The service is held only weakly. If it has been collected, or is of neither type, the
        // broadcast is ignored.
        when (val service = serviceRef.get()) {
            is RadioService -> handle(intent?.action, service, service::isPlaying, service::play, service::pause, service::next, service::last)
            is RadioPoemService -> handle(intent?.action, service, service::isPlaying, service::play, service::pause, service::next, service::last)
        }
    }

    private fun handle(
        action: String?, service: Service, isPlaying: () -> Boolean, play: () -> Unit,
        pause: () -> Unit, next: () -> Unit, last: () -> Unit
    ) {
        when (action) {
            "action_last" -> last()
            "action_next" -> next()
            "action_start" -> if (isPlaying()) pause() else play()
            "action_cancel" -> {
                // For RadioPoemService, pause redraws the notification through startForeground, so
                // it runs before stopForeground(true) removes the notification. stopSelf then ends
                // the service.
                pause()
                service.stopForeground(true)
                service.stopSelf()
            }
        }
    }
}
