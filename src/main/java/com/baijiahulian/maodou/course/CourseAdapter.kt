/*
 * Shows course sessions in a RecyclerView, one card per session, with a background chosen by
 * session type, a title, a star count and a lock icon. Callers fill the list with setData, can
 * later merge statuses with updateSessionStatus, and register a click listener. Both data methods
 * redraw every row. Binding sets the lock icon from each session's status, and the click handler
 * reads that icon's visibility to decide between a toast and the listener.
 */
package com.baijiahulian.maodou.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.growingio.android.sdk.collection.GrowingIO
import kotlinx.android.synthetic.main.course_item.view.*

class CourseAdapter(val courseName: String) :
    RecyclerView.Adapter<CourseAdapter.ViewHolder>() {

    companion object {
        private const val TAG = "CourseAdapter"
    }

    // The adapter's own copy of the sessions; setData replaces its contents and does not keep the
    // caller's list.
    private val courseList: MutableList<CourseSession> = mutableListOf()
    private var onItemClickListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindCourseItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return parent.createViewHolder()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private fun ViewGroup.createViewHolder(): CourseAdapter.ViewHolder {

        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        val itemView = LayoutInflater.from(context).inflate(R.layout.course_item, this, false)

        return ViewHolder(itemView)
    }

    fun setData(courseList: List<CourseSession>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        notifyDataSetChanged()
    }

    fun updateSessionStatus(courseStatusMap: Map<String, CourseStatus>) {
        // The backing list goes to the util with the status map, then every row is redrawn.
        CourseSessionUtil.updateSessionStatus(courseList, courseStatusMap)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    private fun getCourseByPosition(position: Int): CourseSession {
        // A position past the end gives a blank session instead of throwing.
        return if (position >= courseList.size) CourseSession() else courseList[position]
    }

    private fun ViewHolder.bindCourseItem(position: Int) {
        // set data to view
        val courseSession = getCourseByPosition(position)
        itemView.apply {
            // An unknown or missing type falls back to the country culture background; types "8",
            // "9" and "10" share one drawable.
            rootLayout.setBackgroundResource(
                backgroundMap[courseSession.type] ?: R.drawable.course_country_culture_bg
            )
            // A blank or missing status name falls back to the session name; for example, status
            // name "" shows the session name.
            titleText.text = if (courseSession.status?.name.isNullOrBlank())
                courseSession.name else courseSession.status?.name
            // Tags the card for GrowingIO as course name and session name joined by an underscore.
            val courseSessionName = "${courseName}_${courseSession.name}"
            GrowingIO.setViewContent(rootLayout, courseSessionName)


            // A click first turns off clickability; only the locked branch turns it back on here.
            rootLayout.setOnClickListenerWithoutEffect { _ ->
                rootLayout.isClickable = false
                if (lockImageView.visibility == View.VISIBLE) {
                    showToast(R.string.course_lock_tips)
                    rootLayout.isClickable = true
                    return@setOnClickListenerWithoutEffect
                }
                onItemClickListener?.onItemClick(
                    rootLayout,
                    position,
                    courseList[position]
                )
            }
            // set data to session status view
            startView.setStarLightNumber(0)
            // Resets to locked with zero stars before applying the status, so a recycled holder
            // does not keep the previous row's state; a session with no status stays locked.
            lockImageView.visibility = View.VISIBLE
            courseSession.status?.let { status ->
                startView.setStarLightNumber(status.starVal)
                XLog.debug(TAG, "it.starVal:${status.starVal} it.name:${status.name}")
                // Only state 1 unlocks the card.
                if (status.state == 1) {
                    lockImageView.visibility = View.GONE
                } else {
                    lockImageView.visibility = View.VISIBLE
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    private val backgroundMap = hashMapOf(
        "2" to R.drawable.course_character_bg,
        "13" to R.drawable.course_country_culture_bg,
        "3" to R.drawable.course_course_adventure_bg,
        "14" to R.drawable.course_exercise_express_bg,
        "4" to R.drawable.course_listen_sing_bg,
        "11" to R.drawable.course_look_animation_bg,
        "7" to R.drawable.course_picture_book_bg,
        "1" to R.drawable.course_poem_bg,
        "5" to R.drawable.course_poem_classs_bg,
        "6" to R.drawable.course_read_poem_bg,
        "15" to R.drawable.course_samll_stage_bg,
        "12" to R.drawable.course_speak_open_bg,
        "8" to R.drawable.course_study_report_bg,
        "16" to R.drawable.course_play_one_play_bg,
        "9" to R.drawable.course_study_report_bg,
        "10" to R.drawable.course_study_report_bg
    )
}
