/*
 * Lays out a week's courses as a horizontal zigzag: course cards alternate between a top row and a
 * lowered row, joined by line images that show whether the next course is unlocked.
 * createChildView must run first to build reusable card and divider views for a fixed course
 * count. updateCourseItemView then attaches them as children in the order card, divider, card,
 * fills viewTypes so each entry matches the child at the same index, and counts unlocked and
 * locked courses. onMeasure and onLayout read those counts and viewTypes to size the children and
 * place them with a running x cursor.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "WeekGroupView"
    }

    /**
     * Counts of courses with status 1 and with any other status from the last update; onMeasure
     * uses them to work out how many dividers of each kind sit in the row.
     */
    var unlockCount: Int = 0
    var lockCount: Int = 0
    var courseInfoList: List<CourseInfo> = emptyList()

    // 视图类型：0、1 为课程，2、3 为解锁分割线，4、5 为锁定分割线
    var viewTypes: MutableList<Int> = mutableListOf()
    /**
     * Size of every course card; onMeasure measures each card at exactly this size, whatever its
     * layout params say.
     */
    var viewWidth = AutoSizeUtils.dp2px(context, 105f)
    var viewHeight = AutoSizeUtils.dp2px(context, 161f)
    /**
     * Full height of the group: the 161dp card plus the 46.5dp drop of lowered cards gives
     * 207.5dp.
     */
    var viewTotalHeight = AutoSizeUtils.dp2px(context, 207.5f)
    var dividerUnlockWidth = AutoSizeUtils.dp2px(context, 42f)
    var dividerUnlockHeight = AutoSizeUtils.dp2px(context, 32f)
    var dividerLockWidth = AutoSizeUtils.dp2px(context, 42f)
    var dividerLockHeight = AutoSizeUtils.dp2px(context, 32f)
    /**
     * Negative offsets pull the next child left, so a divider overlaps the cards on either side of
     * it by 5.5dp.
     */
    var dividerUnlockOffset = AutoSizeUtils.dp2px(context, -5.5f)
    var dividerLockOffset = AutoSizeUtils.dp2px(context, -5.5f)
    /**
     * Top edges of locked and unlocked dividers inside the group.
     */
    var dividerLockTopOffset = AutoSizeUtils.dp2px(context, 97f)
    var dividerUnLockTopOffset = AutoSizeUtils.dp2px(context, 102f)
    /**
     * Vertical drop applied to every second card, which makes the zigzag.
     */
    var bottomTop = AutoSizeUtils.dp2px(context, 46.5f)
    /**
     * Filled once by createChildView and reused by every update; reset only detaches these views
     * and keeps both lists.
     */
    var weekItemViewList: MutableList<WeekCourseItemView> = mutableListOf()
    var dividerViewList: MutableList<ImageView> = mutableListOf()
    /**
     * Even-indexed dividers run from a top card down to a lowered one and use the "down"
     * drawables; odd-indexed ones use "up".
     */
    var drawableLockLineUp: Drawable? = context.getDrawable(R.drawable.line_lock_up)
    var drawableLockLineDown: Drawable? = context.getDrawable(R.drawable.line_lock_down)
    var drawableUnLockLineUp: Drawable? = context.getDrawable(R.drawable.line_unlock_up)
    var drawableUnLockLineDown: Drawable? = context.getDrawable(R.drawable.line_unlock_down)


    /**
     * Builds courseSize cards and courseSize - 1 dividers without attaching them, then picks
     * divider sizing. With exactly two courses a divider is 60dp wide with no overlap; otherwise
     * it is 42dp wide and overlaps by 5.5dp on each side. Calling this again appends more views to
     * the lists.
     */
    fun createChildView(courseSize: Int) {
        // Children are not clipped to their own bounds while drawing.
        clipChildren = false
        for (index in 0 until courseSize) {
            if (index < courseSize - 1) {
                addDividerView()
            }
            addCourseView()
        }
        if (courseSize == 2) {
            dividerUnlockWidth = AutoSizeUtils.dp2px(context, 60f)
            dividerLockWidth = AutoSizeUtils.dp2px(context, 60f)
            dividerUnlockOffset = 0
            dividerLockOffset = 0
        } else {
            dividerUnlockWidth = AutoSizeUtils.dp2px(context, 42f)
            dividerLockWidth = AutoSizeUtils.dp2px(context, 42f)
            dividerUnlockOffset = AutoSizeUtils.dp2px(context, -5.5f)
            dividerLockOffset = AutoSizeUtils.dp2px(context, -5.5f)
        }
    }

    /**
     * Detaches all children and clears the per-update state, so updateCourseItemView rebuilds the
     * child order from scratch.
     */
    private fun reset() {
        viewTypes.clear()
        unlockCount = 0
        lockCount = 0
        removeAllViews()
    }

    fun addCourseView() {
        val courseItemView = WeekCourseItemView(context)
        weekItemViewList.add(courseItemView)
    }

    /**
     * weekInfo.courseInfoList must hold at least as many entries as weekItemViewList, or the index
     * lookup throws. After the loop the children alternate card, divider, card, so even child
     * indices are cards and odd ones are dividers; onMeasure and onLayout rely on this.
     */
    fun updateCourseItemView(weekInfo: WeekInfo, weekPosition: Int, nextToLearnId: Int, clickListener: OnMapItemClickListener?) {
        reset()
        courseInfoList = weekInfo.courseInfoList
        weekItemViewList.forEachIndexed { index, weekCourseItemView ->

            val courseInfo = weekInfo.courseInfoList[index]
            // status 为 1 表示已解锁
            when (courseInfo.status) {
                1 -> {
                    unlockCount += 1
                }
                else -> {
                    lockCount += 1
                }
            }
            val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // The tag holds the course id so showCourseAnim can find this card later.
            weekCourseItemView.tag = courseInfo.courseId
            weekCourseItemView.bindData(courseInfo)
            weekCourseItemView.setOnClickListener {
                clickListener?.onItemClick(weekCourseItemView, weekPosition, index, courseInfo)
            }
            addView(weekCourseItemView, layoutParams)
            // The parity type matches the card's row: even cards sit on top and odd ones are
            // lowered.
            if (index % 2 == 0) {
                viewTypes.add(0)
            } else {
                viewTypes.add(1)
            }

            // 下一个课程锁定时 使用锁定分割线
            if (index < courseInfoList.size - 1) {
                val isLock = if (index < courseInfoList.size - 1) {
                    courseInfoList[index + 1].status != 1
                } else {
                    courseInfo.status != 1
                }
                updateDividerView(index, isLock)
            }

            // Runs after the card is laid out and only logs its visible rectangles.
            weekCourseItemView.post {
                val rect = Rect()
                weekCourseItemView.getLocalVisibleRect(rect)
                val rect22 = Rect()
                weekCourseItemView.getGlobalVisibleRect(rect22)

                XLog.instance.debug(TAG, "RECT $rect  RECT22 : $rect22")
            }

        }


        // The animation starts before layout; requestLayout then measures again with the new
        // counts.
        showCourseAnim(nextToLearnId)
        requestLayout()
        orderChildView()
    }

    /**
     * Cards get a higher z than dividers, so the overlapping divider ends are drawn beneath the
     * cards.
     */
    private fun orderChildView() {
        // 设置View层级关系
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (view is WeekCourseItemView) {
                view.z = 100f
            }
        }
    }

    /**
     * -1 means there is no course to highlight; otherwise only the first card child whose tag
     * equals the id is animated.
     */
    fun showCourseAnim(courseId: Int) {
        if (courseId == -1) return
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (view.tag == courseId && view is WeekCourseItemView) {
                startShowAnim(view)
                return
            }
        }
    }

    private fun startShowAnim(view: WeekCourseItemView) {
        view.startAnim()
    }

    /**
     * Attaches divider index right after card index, so its child position matches its viewTypes
     * entry. The layout params are changed after addView, but onMeasure measures dividers with
     * exact sizes anyway.
     */
    fun updateDividerView(index: Int, lock: Boolean) {
        val dividerImageView = dividerViewList[index]
        val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(dividerImageView, layoutParams)
        dividerImageView.scaleType = ImageView.ScaleType.CENTER
        if (lock) {
            if (index % 2 == 0) {
                dividerImageView.setImageDrawable(drawableLockLineDown)
                viewTypes.add(4)
            } else {
                dividerImageView.setImageDrawable(drawableLockLineUp)
                viewTypes.add(5)
            }
            layoutParams.width = dividerLockWidth
            layoutParams.height = dividerLockHeight
        } else {
            if (index % 2 == 0) {
                dividerImageView.setImageDrawable(drawableUnLockLineDown)
                viewTypes.add(2)
            } else {
                dividerImageView.setImageDrawable(drawableUnLockLineUp)
                viewTypes.add(3)
            }
            layoutParams.width = dividerUnlockWidth
            layoutParams.height = dividerUnlockHeight
        }
    }

    fun addDividerView() {
        val dividerImageView = ImageView(context)
        dividerViewList.add(dividerImageView)
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    fun findCourseViewByPosition(position: Int): View? {
        return if (position >= 0 && position < weekItemViewList.size) {
            weekItemViewList[position]
        } else null
    }

    /**
     * Width is the card count times viewWidth, plus the divider widths and their overlap offsets,
     * with each divider adding two offsets. The counts assume unlocked courses come before locked
     * ones: u - 1 unlocked dividers, then l locked ones. Example with three courses, two unlocked:
     * 3×105 + 42 + 2×(-5.5) + 42 + 2×(-5.5) = 377dp. With two courses: 2×105 + 60 = 270dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dividerUnlockWidthBySize = when {
            unlockCount == 0 -> {
                0
            }
            lockCount == 0 -> (unlockCount - 1) * dividerUnlockWidth
            else -> {
                (unlockCount - 1) * dividerUnlockWidth
            }
        }
        val dividerUnlockOffsetBySize = when {
            unlockCount == 0 -> {
                0
            }
            lockCount == 0 -> (unlockCount - 1) * 2 * dividerUnlockOffset
            else -> {
                (unlockCount - 1) * 2 * dividerLockOffset
            }
        }
        val dividerLockWidthBySize = when {
            unlockCount == 0 -> {
                (lockCount - 1) * dividerLockWidth
            }
            lockCount == 0 -> {
                0
            }
            else -> {
                lockCount * dividerLockWidth
            }
        }
        val dividerLockOffsetBySize = when {
            unlockCount == 0 -> {
                (lockCount - 1) * 2 * dividerLockOffset
            }
            lockCount == 0 -> {
                0
            }
            else -> {
                lockCount * 2 * dividerLockOffset
            }
        }

        // (childCount + 1) / 2 is the card count, since n cards come with n - 1 dividers.
        val width = MeasureSpec.makeMeasureSpec(
                (childCount + 1) / 2 * viewWidth + dividerUnlockWidthBySize + dividerUnlockOffsetBySize + dividerLockWidthBySize + dividerLockOffsetBySize,
                MeasureSpec.getMode(widthMeasureSpec))
        // Height is fixed at viewTotalHeight.
        val height = MeasureSpec.makeMeasureSpec(viewTotalHeight, MeasureSpec.getMode(widthMeasureSpec))


        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (index % 2 == 0) {
                view.measure(
                        MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY)
                )
            } else {
                // viewTypes[index] is the type of the child at the same index, so each divider is
                // measured by its lock style.
                when (viewTypes[index]) {
                    2, 3 -> {
                        view.measure(MeasureSpec.makeMeasureSpec(dividerUnlockWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(dividerUnlockHeight, MeasureSpec.EXACTLY))
                    }
                    4, 5 -> {
                        view.measure(MeasureSpec.makeMeasureSpec(dividerLockWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(dividerUnlockHeight, MeasureSpec.EXACTLY))
                    }
                }
            }
        }

        XLog.instance.debug(TAG, "onMeasure: width : ${MeasureSpec.getSize(width)}  height : ${MeasureSpec.getSize(height)}")

        setMeasuredDimension(width, height)
    }

    /**
     * Walks the children left to right with the cursor right. With three cards: card 0 at 0..105,
     * divider at 99.5..141.5, card 1 lowered at 136..241, divider at 235.5..277.5, card 2 at
     * 272..377, which matches the measured width.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        var right = 0
        for (index in 0 until childCount) {
            val view = getChildAt(index)
            if (index % 2 == 0) {
                // index / 2 is the card number; odd-numbered cards are lowered by bottomTop.
                if (index / 2 % 2 != 0) {
                    view.layout(right, 0 + bottomTop, right + viewWidth, 0 + bottomTop + viewHeight)
                } else {
                    view.layout(right, 0, right + viewWidth, 0 + viewHeight)
                }
                // The last card has no following entry, so the method returns here, which ends the
                // layout pass.
                val leftOffset = if (index + 1 >= viewTypes.size) {
                    return
                } else
                    if (viewTypes[index + 1] == 4 || viewTypes[index + 1] == 5) {
                        dividerLockOffset
                    } else {
                        dividerUnlockOffset
                    }
                right += viewWidth + leftOffset
            } else {
                when (viewTypes[index]) {
                    4, 5 -> {
                        view.layout(right, dividerLockTopOffset, right + view.measuredWidth, dividerLockTopOffset + view.measuredHeight)
                        right += dividerLockWidth + dividerLockOffset
                    }
                    2, 3 -> {
                        view.layout(right, dividerUnLockTopOffset, right + view.measuredWidth, dividerUnLockTopOffset + view.measuredHeight)
                        right += dividerUnlockWidth + dividerUnlockOffset
                    }
                }
            }
        }
    }

}
