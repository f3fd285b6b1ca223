/*
 * Registers one close-system-dialogs receiver per context and calls the callback when the
 * broadcast's reason extra is "homekey". Receivers are kept in a map keyed by context, so register
 * first drops any earlier receiver for the same context, and the map holds each context until
 * unregister is called.
 */
package com.baijiahulian.maodou.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Tells a screen when the home key sends the app to the background (the system closes its dialogs
 * with the reason "homekey").
 */
object HomeKeyHelper {

    interface HomeKeyCallback {
        fun homeKey()
    }

    private val receivers = mutableMapOf<Context, BroadcastReceiver>()

    fun register(context: Context, callback: HomeKeyCallback) {
        unregister(context)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.getStringExtra("reason") == "homekey") {
                    callback.homeKey()
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // API 33 added the form of registerReceiver that takes an exported flag; older levels have
        // only the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        receivers[context] = receiver
    }

    fun unregister(context: Context) {
        receivers.remove(context)?.let { context.unregisterReceiver(it) }
    }
}
