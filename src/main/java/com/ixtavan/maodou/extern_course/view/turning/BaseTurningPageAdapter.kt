/*
 * Keeps a sliding window of three page views around the current position: the previous, current
 * and next page, keyed -1, 0 and 1. refreshByAdapter empties the bound container, clamps the
 * position and asks getView for the three neighbours. It adds the non-null ones, shows only the
 * current one and resumes it. bindViewGroup must run before any method that touches the container,
 * since mParent is lateinit. canShow gates a turn, and moveBy shifts the position and rebuilds the
 * window.
 */
package com.ixtavan.maodou.extern_course.view.turning

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

import com.ixtavan.ei.common.utils.XLog

/**
 * 翻页控件的适配器
 *
 */
abstract class BaseTurningPageAdapter : BaseAdapter() {
    private var mLayoutParams: FrameLayout.LayoutParams? =
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

    /**
     * 帮组的视图容器
     */
    private lateinit var mParent: ViewGroup

    /**
     * 标记当前页面位置
     */
    private var mCurrentPosition: Int = 0

    /**
     * The whole window is rebuilt on each refresh; a slot holds null when getView returned none.
     */
    private val mCacheItems: MutableMap<Int, View?> = mutableMapOf()

    fun bindViewGroup(rootView: ViewGroup) {
        mParent = rootView
    }

    fun refreshByAdapter() {
        XLog.log("TurningPage", "adapter.refreshByAdapter -> mCurrentPosition$mCurrentPosition")
        // 正式开始，清空容器数据
        mParent.removeAllViews()
        // Clamp the upper bound first, then the lower: with count 0 the first step gives -1 and
        // the next lifts it to 0; position 5 with count 3 becomes 2.
        mCurrentPosition = min(mCurrentPosition, count - 1)
        mCurrentPosition = max(mCurrentPosition, 0)

        //把要添加进去的数据放到mCacheItems里
        mCacheItems[-1] = getView(mCurrentPosition - 1, null, mParent);
        mCacheItems[0] = getView(mCurrentPosition, null, mParent);
        mCacheItems[1] = getView(mCurrentPosition + 1, null, mParent);

        addAllViews()

        initItemVisible()

        (mCacheItems[0] as? ITurningPageViewPagerLifecycle)?.onResume()
        XLog.log("TurningPage", "adapter.refreshByAdapter -> mCurrentPosition$mCurrentPosition")
    }

    /**
     * 布置视图、添加到容器
     */
    private fun addAllViews() {
        // Children are added previous, current, next, so the next page is drawn on top.
        mCacheItems[-1]?.let { mParent.addView(it, mLayoutParams) };
        mCacheItems[0]?.let { mParent.addView(it, mLayoutParams) };
        mCacheItems[1]?.let { mParent.addView(it, mLayoutParams) };
    }


    /**
     * 默认显示,只显示展示的视图
     */
    private fun initItemVisible() {
        mCacheItems[-1]?.visibility = View.INVISIBLE;
        mCacheItems[0]?.visibility = View.VISIBLE;
        mCacheItems[1]?.visibility = View.INVISIBLE;
    }


    fun getItemView(type: Int): View? {
        // Any positive type means the next page, any negative type the previous one.
        return if (type > 0) mCacheItems[1] else if (type < 0) mCacheItems[-1] else mCacheItems[0];
    }

    /**
     * 判断是否可以显示下一页
     */
    fun canShow(percent: Float, velocity: Float, temporal: Boolean): Boolean {
        XLog.log("TurningPage", "adapter.canShow -> mCurrentPosition$mCurrentPosition")
        var canshow = false
        if (temporal) {
            // A forward turn (negative percent, or zero percent with a negative fling) is vetoed
            // only when the current page implements ITurningPageNext and returns false; null
            // allows it.
            if (percent == 0f && velocity < 0) {
                val canDoNext = (mCacheItems[0] as? ITurningPageNext)?.canDoNext() ?: null
                if (canDoNext == false) {
                    return canshow
                }
            }
            if (percent < 0) {
                val canDoNext = (mCacheItems[0] as? ITurningPageNext)?.canDoNext() ?: null
                if (canDoNext == false) {
                    return canshow
                }
            }
        }

        //翻向上一页且存在上一页，或翻向下一页且存在下一页，又或者停留在当前页
        canshow = percent > 0 && mCurrentPosition > 0 || percent < 0 && mCurrentPosition < count - 1 || percent == 0f;
        Log.d("TurningPage", "adapter:$canshow");
        return canshow
    }

    /**
     * 翻页结束：当前位置前进（step 为正）或后退（为负），重新布置页面
     */
    fun moveBy(step: Int) {
        // No bounds check here; refreshByAdapter clamps the result.
        mCurrentPosition += step
        refreshByAdapter()
    }

    /**
     * 暂停当前页
     */
    fun pauseAll() {
        (mCacheItems[0] as? ITurningPageViewPagerLifecycle)?.onPause()
    }


}
