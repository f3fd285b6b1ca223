/*
 * A horizontal page-turning pager for picture books that owns one adapter, hands it the data
 * wrapper given to bindData and then shows itself. On resume it refreshes before running the base
 * resume logic. Touch handling records the touch-down point and takes over the gesture from child
 * pages once a later move or lift strays far enough from it.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.ixtavan.maodou.extern_course.view.turning.HorizontalTurningPageViewPager

class QReadPictureBooksViewPager(context: Context, attrs: AttributeSet? = null) : HorizontalTurningPageViewPager(context, attrs) {
    private lateinit var mData: QReadPictureBookDataWrapper
    private val viewPager: QReadPictureBooksViewPagerAdapter = QReadPictureBooksViewPagerAdapter(context)

    init {
        setAdapter(viewPager)
    }

    /**
     * Touch-down coordinates, written only on ACTION_DOWN and read by checkScope for the later
     * events of the same gesture.
     */
    private var startX: Float = 0.toFloat()
    private var startY: Float = 0.toFloat()

    fun bindData(data: QReadPictureBookDataWrapper) {
        mData = data
        viewPager.setData(mData)
        visibility = View.VISIBLE
    }

    override fun onResume() {
        refreshView()
        super.onResume()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Returning true steals the gesture from the child page; for example, down at
                // x=100 then a move to x=185 gives 85 > 80 and intercepts, while a move to x=170
                // gives 70 and falls through to the base pager.
                if (checkScope(ev)) {
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (checkScope(ev)) {
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    // Intercepts once the finger has moved more than 80px from the down position on either axis
    private fun checkScope(ev: MotionEvent): Boolean {
        if ((Math.abs(startX - ev.x) > 80) || (Math.abs(startY - ev.y) > 80)) {
            return true
        }
        return false
    }

}
