/*
 * Lists course levels in a RecyclerView and highlights the one whose level equals the current
 * level. setData replaces both the list and the current level, then redraws every row. Each bind
 * compares the row's level with curCourseLevel to choose the selected image state and either a
 * 22dp white title or an 18dp color_FF9A05 title. Row clicks go to the registered listener with
 * the view, position and level.
 */
package com.baijiahulian.maodou.introduction

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.dp2px
import com.baijiahulian.maodou.widget.FontTextView

class CourseInfoAdapter : RecyclerView.Adapter<CourseInfoAdapter.ViewHolder>() {

    private val courseList = mutableListOf<CourseLevel>()
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Compared with CourseLevel.level, not with the list index; when no item matches, no row is
     * highlighted.
     */
    private var curCourseLevel: Int = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindCourseLevel(position)
    }

    /**
     * viewType is ignored because every row uses the same course_info_item layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = parent.createViewHolder(viewType)

    private fun ViewGroup.createViewHolder(viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.course_info_item, this, false))
        return holder
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun ViewHolder.bindCourseLevel(position: Int) {
        val courseLevel = courseList[position]
        val courseLevelTitle = itemView.findViewById<FontTextView>(R.id.courseLevelTitle)
        courseLevelTitle.text = courseLevel.title
        XLog.debug("dch", "courseLevel: ${courseLevel.level}")
        XLog.debug("dch", "curCourseLevel: $curCourseLevel")
        /**
         * Both branches set the selection state, size and colour, because holders are recycled and
         * a row left unset could keep another row's highlight.
         */
        if (courseLevel.level == curCourseLevel) {
            itemView.findViewById<ImageView>(R.id.levelSelectedImage).isSelected = true
            with(courseLevelTitle) {
                // dp2px converts to pixels first, so the size is applied with COMPLEX_UNIT_PX.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(22f).toFloat())
                setTextColor(courseLevelTitle.context.getColor(R.color.white))
            }
        } else {
            itemView.findViewById<ImageView>(R.id.levelSelectedImage).isSelected = false
            with(courseLevelTitle) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(18f).toFloat())
                setTextColor(courseLevelTitle.context.getColor(R.color.color_FF9A05))
            }
        }
        /**
         * The position captured here stays correct only because setData rebinds every row through
         * notifyDataSetChanged.
         */
        itemView.setOnClickListenerWithoutEffect {
            onItemClickListener?.onItemClick(this.itemView, position, courseLevel)
        }
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show until setData runs again.
     */
    fun setData(curCourseLevel: Int, courseList: List<CourseLevel>) {
        this.curCourseLevel = curCourseLevel
        this.courseList.clear()
        this.courseList.addAll(courseList)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

}
