/*
 * A FrameLayout that holds the adapter's page views plus one animation view, and turns pages on
 * horizontal flings or toPercent calls. Touches feed a GestureDetector that records the fling
 * velocity, and on release its sign becomes the target percent. If the adapter's canShow allows
 * the turn, the current page is paused. Snapshots of it and the neighbouring page then go to the
 * animation view, which animates and reports back through onTurningPageEnd. There the adapter
 * moves one page and rebuilds, or the animation view is hidden. setAdapter must be called before
 * touches or refreshes, since mAdapter is lateinit.
 */
package com.ixtavan.maodou.extern_course.view.turning

import android.content.Context
import android.util.AttributeSet
import android.database.DataSetObserver
import android.graphics.Bitmap
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.absoluteValue

/**
 * 带翻页动画的横向翻页容器
 */
open class HorizontalTurningPageViewPager : FrameLayout,
    ITurningPageViewPagerLifecycle, TurningPageListener {

    private var mLayoutParams: LayoutParams? = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    private var animationView: ITurningPageAnimationViewInterface? = null
    private var animationClass: Class<out ITurningPageAnimationViewInterface>? = null

    private lateinit var mGestureDetector: GestureDetector
    private lateinit var mAdapter: BaseTurningPageAdapter

    /**
     * Horizontal fling velocity of the current gesture; reset to 0 on each down, so a release
     * without a fling turns nothing.
     */
    var gestureVelocity = 0f


    private fun setAnimationViewVisible(visible: Boolean) {
        animationView?.let {
            val view = it as View
            // refreshByAdapter removes every child, including the animation view, so it is
            // re-added here on top of the page views.
            if (indexOfChild(view) == -1) {
                addView(view, mLayoutParams)
            }
            if (visible) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.INVISIBLE
            }
        }
    }

    fun setAdapter(adapter: BaseTurningPageAdapter) {
        mAdapter = adapter
        mAdapter.bindViewGroup(this)
        // Both notifyDataSetChanged and notifyDataSetInvalidated rebuild the pages.
        mAdapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                refreshView()
            }

            override fun onInvalidated() {
                super.onInvalidated()
                refreshView()
            }
        })
    }

    /**
     * 刷新数据时必须调用 notifyDataSetChanged 通知刷新视图
     */
    fun refreshView() {
        mAdapter.refreshByAdapter()
        setAnimationViewVisible(false)
    }


    private fun getViewBitmap(mImageView: View?): Bitmap? {
        mImageView?.isDrawingCacheEnabled = true
        mImageView?.buildDrawingCache()
        return mImageView?.drawingCache
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 手势事件拦截器
        mGestureDetector.onTouchEvent(event)

        if (width <= 0 || height <= 0) return false
        // Compared with true because a missing animation view yields null, which counts as not
        // running.
        if (animationViewIsRunning() == true) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                if (gestureVelocity != 0f) {
                    // 取手势速度的方向：1 或 -1
                    val velocity = gestureVelocity / gestureVelocity.absoluteValue
                    startTurningPageAnime(velocity, true)
                    Log.d("TurningPage", "onTouchEvent:ACTION_UP -> toPercent=$velocity ")

                }
            }
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true
    }


    fun animationViewIsRunning(): Boolean? {
        return animationView?.isRunning()
    }


    fun startTurningPageAnime(percent: Float, force: Boolean) {
        // gestureVelocity still holds the last fling when called through toPercent.
        if (mAdapter.canShow(percent, gestureVelocity, true)) {
            // The current page is paused before its snapshot is taken.
            mAdapter.pauseAll();
            setAnimationViewVisible(true)
            switchAnimationBitmap(percent)

            animationView?.animateTo(percent, force)
        } else {
            setAnimationViewVisible(false)
        }
    }

    private fun switchAnimationBitmap(percent: Float) {
        Log.d("TurningPage", "switchAnimationBitmap:percent=$percent")
        // A positive percent turns back and pairs the current page with the previous one; zero or
        // negative pairs it with the next.
        val fromPage = percent > 0

        val leftBitmap = getViewBitmap(mAdapter.getItemView(0))
        val rightBitmap = getViewBitmap(mAdapter.getItemView(if (fromPage) -1 else 1))
        animationView?.setBitmaps(leftBitmap, rightBitmap)
    }

    protected constructor() : super(null) {
    }

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // 记录抬手前的滑动速度，onTouchEvent 据此决定翻页方向
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown lets the detector follow the gesture and report onFling.
            override fun onDown(e: MotionEvent): Boolean {
                gestureVelocity = 0f
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                gestureVelocity = velocityX
                return true
            }
        })
    }

    /**
     * 翻到 percent 方向的一页：-1 下一页，1 上一页
     */
    fun toPercent(percent: Float, force: Boolean) {
        startTurningPageAnime(percent, force)
    }

    override fun onTurningPageEnd(percent: Float) {
        // moveBy rebuilds the container, which also removes the animation view until the next turn
        // adds it again.
        if (percent < 0) {
            mAdapter.moveBy(1)
        } else if (percent > 0) {
            mAdapter.moveBy(-1)
        } else {
            setAnimationViewVisible(false)
        }
    }

    fun setAnimationClass(clsAnima: Class<out ITurningPageAnimationViewInterface>?) {
        animationClass = clsAnima
        createAnimationView();
    }

    private fun createAnimationView() {
        try {
            // 动画视图只创建一次
            if (animationView == null) {
                // Needs a public constructor taking only a Context; on any exception it is logged
                // and animationView stays null.
                val constructor = animationClass?.getConstructor(Context::class.java)
                animationView = constructor?.newInstance(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val view = animationView as? View
        if (view != null) {
            view.visibility = View.INVISIBLE
            if (indexOfChild(view) == -1) {
                addView(view, mLayoutParams)
            }
        }

        // Registers this container so the animation view can call onTurningPageEnd.
        animationView?.setTurningPageListener(this)
    }

    private var isResume = false

    override fun onResume() {
        isResume = true
        super<ITurningPageViewPagerLifecycle>.onResume()
    }

    override fun onPause() {
        isResume = false
        (animationView as? ITurningPageViewPagerLifecycle)?.onPause()
        super<ITurningPageViewPagerLifecycle>.onPause()
    }

}
