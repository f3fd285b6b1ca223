/*
 * Listener told when playback starts, with an action flag, and stops.
 */
package com.baijiahulian.maodou.poet.player

interface PlaybackCallback {
    fun onStart(actionFlag: String)
    fun onStop()
}
