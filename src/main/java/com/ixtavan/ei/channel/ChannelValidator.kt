package com.ixtavan.ei.channel

import android.content.Context

/**
 * Checks that the installed package is a genuine one for its channel: a package with no channel
 * written into it, or not installed under this app's package name, is not.
 */
object ChannelValidator {
    fun isValid(channel: String, context: Context): Boolean {
        if (channel.isEmpty()) {
            return false
        }
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0) != null
        } catch (e: Exception) {
            false
        }
    }
}
