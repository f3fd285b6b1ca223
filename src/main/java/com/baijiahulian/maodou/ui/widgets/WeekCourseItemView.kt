package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseInfo

/**
 * One course on a week of the home map: its picture (the lock while it is closed) and its title.
 */
class WeekCourseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val courseImage = ImageView(context)
    private val courseTitle = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(courseImage, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(courseTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindData(courseInfo: CourseInfo) {
        courseTitle.text = courseInfo.courseTitle
        courseImage.setImageResource(if (courseInfo.status == 1) R.drawable.week_title else R.drawable.lock_gray)
    }

    /** The course the child is on next: a short grow and back. */
    fun startAnim() {
        val anim = ScaleAnimation(1f, 1.1f, 1f, 1.1f, width / 2f, height / 2f)
        anim.duration = 600
        anim.repeatCount = 1
        anim.repeatMode = ScaleAnimation.REVERSE
        startAnimation(anim)
    }
}
