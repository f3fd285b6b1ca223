package com.baijiahulian.maodou.utils

/**
 * Play times for the screen.
 */
object TimeFormatter {

    /** Milliseconds as "mm:ss" ("h:mm:ss" from one hour on); a negative time reads as 0. */
    fun format(timeMs: Long): String {
        val seconds = timeMs.coerceAtLeast(0L) / 1000
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }
}
