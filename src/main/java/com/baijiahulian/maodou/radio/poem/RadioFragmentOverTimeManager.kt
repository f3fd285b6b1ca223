/*
 * Adds up how long the poem radio has played across play and pause cycles. Once the total passes
 * 25 minutes, it stops playback and shows an over-time dialog through the registered listener. The
 * player callbacks move the timing fields forward, and onResume/onPause track whether the screen
 * is in front, so the dialog can wait until it is visible. Because this is an object, its state
 * lasts across fragments until clear() is called.
 */
package com.baijiahulian.maodou.radio.poem

import com.ixtavan.ei.common.utils.XLog

object RadioFragmentOverTimeManager : OverTimeListener {

    /**
     * Set when the limit is reached while the screen is hidden; the next onResume uses it and then
     * clears it.
     */
    private var needShowDialog = false
    private var isResume = false
    /**
     * Milliseconds from finished play segments, added in when playback starts or pauses.
     */
    private var recordTimeLong = 0L
    /**
     * Milliseconds of the running segment, as of the last onPlayerRefresh.
     */
    private var currentTimeLong = 0L
    private var listener: OverTimeListener? = null

    private val TAG = "RadioFragmentOverTimeManager"

    /**
     * A value of -1 means not playing; onPlayerRefresh counts time only while this is positive.
     */
    private var startTime: Long = -1L

    /*
    当平板开始播放声音
     */
    fun onPlayerStart() {
        // Adds the previous segment's last refreshed length to the total; time after that refresh
        // is not counted.
        recordTimeLong += currentTimeLong
        currentTimeLong = 0L
        startTime = System.currentTimeMillis()
        XLog.instance.debug(
            TAG, "onPlayerStart -> startTime = $startTime" +
                    ",currentTimeLong = $currentTimeLong" +
                    ",recordTimeLong = $recordTimeLong"
        )
    }

    /*
    当平板暂停当前声音
     */
    fun onPlayerPause() {
        // Example: a refresh at 10 s into a segment followed by a pause at 12 s adds only 10000 ms
        // to recordTimeLong.
        recordTimeLong += currentTimeLong
        currentTimeLong = 0L
        startTime = -1L
        XLog.instance.debug(
            TAG, "onPlayerPause -> startTime = $startTime" +
                    ",currentTimeLong = $currentTimeLong" +
                    ",recordTimeLong = $recordTimeLong"
        )
    }

    /*
    当播放器一次计时完成
     */
    fun onPlayerRefresh() {
        if (startTime > 0L) {
            currentTimeLong = System.currentTimeMillis() - startTime
            // The limit is 1,500,000 ms (25 minutes); for example, 1,200,000 recorded plus 300,001
            // current exceeds it.
            if (currentTimeLong + recordTimeLong > 1000 * 60 * 25) {
                stopPlayForOverTime()
                // Resetting everything starts the next 25 minutes from zero, and refresh will not
                // fire again until onPlayerStart sets startTime.
                startTime = -1L
                recordTimeLong = 0L
                currentTimeLong = 0L
                // The dialog shows at once if the screen is in front; otherwise it waits for
                // onResume.
                if (isResume) {
                    showOverTimeDialog()
                    needShowDialog = false
                } else {
                    needShowDialog = true
                }
            }
        }
        XLog.instance.debug(
            TAG, "onPlayerRefresh -> startTime = $startTime" +
                    ",currentTimeLong = $currentTimeLong" +
                    ",recordTimeLong = $recordTimeLong"
        )
    }

    /*
    当当前fragment显示到顶部
     */
    fun onResume() {
        isResume = true
        if (needShowDialog) {
            showOverTimeDialog()
            needShowDialog = false
        }
        XLog.instance.debug(
            TAG, "onResume ${this@RadioFragmentOverTimeManager.hashCode()}" +
                    "-> startTime = $startTime" +
                    ",currentTimeLong = $currentTimeLong" +
                    ",recordTimeLong = $recordTimeLong"
        )
    }

    /*
    当当前fragment被其他fragment覆盖显示
     */
    fun onPause() {
        isResume = false
        XLog.instance.debug(
            TAG, "onPause -> startTime = $startTime" +
                    ",currentTimeLong = $currentTimeLong" +
                    ",recordTimeLong = $recordTimeLong"
        )
    }

    /**
     * With no listener set this does nothing except write the log.
     */
    override fun showOverTimeDialog() {
        listener?.apply {
            this.showOverTimeDialog()
        }
        XLog.instance.debug(TAG, "showDialog")
    }

    override fun stopPlayForOverTime() {
        listener?.apply {
            this.stopPlayForOverTime()
        }
        XLog.instance.debug(TAG, "stopPlay")
    }

    /*
平板退出当前界面  释放所有必要资源
 */
    fun clear() {
        // Every timing and visibility field is reset, but the listener is kept.
        needShowDialog = false
        isResume = false
        startTime = -1L
        recordTimeLong = 0L
        currentTimeLong = 0L
    }


    /**
     * Only one listener is held, and a new one replaces the previous one.
     */
    fun setListener(listener: OverTimeListener) {
        this.listener = listener
    }


}
