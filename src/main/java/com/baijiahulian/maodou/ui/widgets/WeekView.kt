/*
 * Fills one week's block on a course map: it inflates week_layout into itself and hands course
 * rows to WeekGroupView. updateView is the main entry, setting the course items, a reformatted
 * week time, a title styled by lock status and an optional training image. updateTimeText turns
 * the time string into stacked italic lines. Child views are looked up lazily and resolve only
 * after init has inflated the layout.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.widget.FontTextView
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val maoDouImageView by lazy { findViewById<ImageView>(R.id.maoDouImageView) }
    val weekGroupView by lazy {
        findViewById<WeekGroupView>(R.id.weekGroup)
    }
    val weekTime by lazy {
        findViewById<FontTextView>(R.id.weekTime)
    }
    val weekTitle by lazy {
        findViewById<FontTextView>(R.id.weekTitle)
    }

    /**
     * Gap in pixels between the lock icon and the title, 4dp converted for the screen. It is read
     * each time a locked week is shown.
     */
    var drawablePadding = AutoSizeUtils.dp2px(context, 4f)

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.week_layout, this, true)
        // Lets child views draw outside this layout's bounds.
        clipChildren = false
    }

    fun createChildView(courseSize: Int) {
        weekGroupView.createChildView(courseSize)
    }

    //设置weekView中的數據內容（例如添加子view和添加文本）
    fun updateView(weekInfo: WeekInfo, weekPosition: Int, nextToLearnId: Int, clickListener: OnMapItemClickListener?, isTraining: Int, mCourseCustomViewClickListener: View.OnClickListener?) {

        weekGroupView.updateCourseItemView(weekInfo, weekPosition, nextToLearnId, clickListener)
        weekTime.text = updateTimeText(weekInfo.time)
        weekTitle.text = weekInfo.title
        // Status 1 gives the plain title with no icon. Any other status gives a gray title with a
        // lock icon on its left. Clearing the drawables here removes a lock left over from an
        // earlier locked update.
        if (weekInfo.status == 1) {
            weekTitle.setBackgroundResource(R.drawable.week_title)
            weekTitle.setCompoundDrawables(null, null, null, null)
        } else {
            weekTitle.setBackgroundResource(R.drawable.course_title_gray)

            val drawable = resources.getDrawable(R.drawable.lock_gray)
            // setCompoundDrawables needs explicit bounds, so the icon's minimum size is used.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            weekTitle.compoundDrawablePadding = drawablePadding
            weekTitle.setCompoundDrawables(drawable, null, null, null)
        }

        // Only isTraining 1 shows the image. Its clicks are forwarded to the course listener,
        // which may be null.
        if (isTraining == 1) {
            maoDouImageView.visibility = View.VISIBLE
            maoDouImageView.setOnClickListenerWithoutEffect { mCourseCustomViewClickListener?.onClick(it) }
        } else {
            maoDouImageView.visibility = View.GONE
        }

    }

    /**
     * Splits the text into whole digit runs and single non-digit characters. A digit run at the
     * very end is not stored, since only a following non-digit stores it.
     */
    private fun updateTimeText(time: String): SpannableString {
        val builder = StringBuilder()

        val list = mutableListOf<String>()

        val length = time.length
        var findInValue = false
        var start = -1
        var end = -1
        for (i in 0 until length) {
            if (time[i].isDigit()) {
                if (start == -1) {
                    start = i
                }
                if (end == -1) {
                    end = i + 1
                } else {
                    end++
                }
            } else if (start != -1 || end != -1) {
                findInValue = true
                list.add(time.substring(start, end))
                start = -1
                end = -1
                list.add(time[i].toString())
            } else {
                list.add(time[i].toString())
            }
        }

        // Exactly three pieces are stacked onto three lines. For "第3周" the result is "  第 \n  3
        // \n周 ". A one-character middle piece gets two leading spaces.
        if (list.size == 3) {
            if (findInValue) {
                builder.append("  ").append(list[0]).append(" ").append("\n")
                if (list[1].length == 1)
                    builder.append("  ") else builder.append(" ")
                builder.append(list[1]).append(" ").append("\n").append(list[2]).append(" ")

            } else {
                builder.append("  ").append(list[0]).append(" ").append("\n").append(" ")
                        .append(list[1]).append(" ").append("\n").append(list[2]).append(" ")
            }
        } else {
            // Any other count keeps the original text unchanged.
            builder.append(time)
        }
        val spannableString = SpannableString(builder)
        // The italic style covers the whole built text.
        spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, builder.length, 0)
        return spannableString
    }

    //通过位置获取对应的courseview
    fun findCourseViewByPosition(position: Int): View? = weekGroupView?.findCourseViewByPosition(position)
}
