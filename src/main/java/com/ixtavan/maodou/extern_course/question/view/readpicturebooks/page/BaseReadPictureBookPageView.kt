/*
 * Base page for the picture-book pager. It stores its index and the page count, plays page audio
 * with an end callback, and schedules a delayed turn to the next page, or to the result page after
 * the last one. onPause cancels any pending turn so a page that has left the screen cannot move
 * the pager. bindData must run before toNextPage or canDoNext: with the default position 0 and
 * size 0, the page counts as the last page.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.QReadPictureBooksRootView
import com.ixtavan.maodou.extern_course.utils.color
import com.ixtavan.maodou.extern_course.view.turning.HorizontalTurningPageViewPager
import com.ixtavan.maodou.extern_course.view.turning.ITurningPageNext
import com.ixtavan.maodou.extern_course.view.turning.ITurningPageViewPagerLifecycle
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class BaseReadPictureBookPageView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs),ITurningPageViewPagerLifecycle, ITurningPageNext {
    private var position = 0
    private var size = 0
    private var isResume = true
    private var canTouch = false

    companion object {
        /** 本页读完后等待多久翻页 */
        const val PAGE_END_DELAY_MS = 1000L
    }
    init {
        this.setBackgroundColor(color(R.color.white))
    }

    override fun onResume() {
        canTouch = true
        super<ITurningPageViewPagerLifecycle>.onResume()
    }

    override fun onPause() {
        Log.d("ReadPictureBooks", "${this::class.java}${this.hashCode()}onPause")
        removeCallbacks(toNextPageRunnable)
        canTouch = false
        super<ITurningPageViewPagerLifecycle>.onPause()
    }

    // 不是最后一页时翻到下一页，否则进入结果页
    private val toNextPageRunnable = Runnable {
        MainScope().launch {
            (parent as? HorizontalTurningPageViewPager)?.apply {
                if (position <size -1) {
                    if (animationViewIsRunning() != true) {
                        // If an animation is already running, this turn is dropped and not
                        // retried.
                        toPercent(-1f, false)
                    }
                }else {
                    (parent as? QReadPictureBooksRootView)?.resultPage()
                }
            }
        }
    }

    fun bindData(position: Int, size: Int) {
        this.position = position
        this.size = size
    }

    /**
     * 播放本页音频，播完（或无法播放）后回调
     */
    protected fun playPageAudio(audio: String?, onEnd: () -> Unit) {
        if (audio.isNullOrEmpty()) {
            onEnd()
            return
        }
        MediaUtil.playMp3(audio, 0)
        MediaUtil.getMediaPlayer()?.setOnCompletionListener { onEnd() }
        MediaUtil.getMediaPlayer()?.setOnErrorListener { _, _, _ ->
            onEnd()
            true
        }
    }

    fun toNextPage(delayTime: Long) {
        Log.d("ReadPictureBooks","toNextPage -> delayTime=${delayTime}")

        // Removing before posting keeps only the latest request, so repeated calls restart the
        // delay rather than queue several turns.
        removeCallbacks(toNextPageRunnable)
        postDelayed(toNextPageRunnable, delayTime)
    }

    /**
     * Returns true for any page but the last. On the last page it cancels the pending turn, asks
     * the root view for the result page, and returns false.
     */
    override fun canDoNext(): Boolean? {
        if (!isResume) {
            return false
        }
       return if (position < size - 1) {
           true
       }else {
            removeCallbacks(toNextPageRunnable)
           (parent.parent as? QReadPictureBooksRootView)?.resultPage()
           false
       }
    }

}
