/*
 * Shows one level's courses as check boxes and reports each tap to the listener. It holds only the
 * list from setData and the listener, and it does not write the new state back into the courses:
 * the listener is left to do that.
 */
package com.baijiahulian.maodou.radio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.model.RadioCourseBean

/**
 * One level's courses in the custom-list editor, each with a check box; a tap flips the box and
 * tells the listener the course and its new state.
 */
class RadioCustomRecycleViewAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(clickedView: View, courseId: Int, isChoice: Boolean)
    }

    private var courses: List<RadioCourseBean> = listOf()
    private var listener: OnItemClickListener? = null

    fun setData(courses: List<RadioCourseBean>) {
        this.courses = courses
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder keeps no view references, so onBindViewHolder looks up the check box again on
        // every bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.radio_custom_course_item, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val course = courses[position]
        val box = holder.itemView.findViewById<CheckBox>(R.id.radioCourseCheckBox)
        box.text = course.name
        box.isChecked = course.isChecked
        // The click listener is set again on every bind, so a recycled row reports the course it
        // now shows. A CheckBox toggles before its click listener runs, so box.isChecked is
        // already the new state.
        box.setOnClickListener {
            listener?.onItemClick(it, course.courseId, box.isChecked)
        }
    }

    override fun getItemCount(): Int = courses.size
}
