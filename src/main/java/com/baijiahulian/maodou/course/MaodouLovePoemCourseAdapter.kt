/*
 * RecyclerView adapter that draws course sessions as tiles, each with a background chosen by type,
 * a title, a star count and a lock overlay. setData replaces the list and updateSessionStatus
 * fills in statuses through CourseSessionUtil, and both then redraw every item. On bind, the lock
 * is shown first and hidden only when the status state is 1. The click handler then reads the
 * lock's visibility, so what is on screen decides whether the click listener is told. The
 * "mei_flower" subject swaps the tile background and lock image and resizes the lock.
 */
package com.baijiahulian.maodou.course

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.config.AppConfigManager
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.CourseSessionV2
import com.baijiahulian.maodou.course.viewmodel.CourseViewModel
import com.baijiahulian.maodou.data.vo.CourseStatusV2
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.baijiahulian.maodou.view.StarView
import com.baijiahulian.maodou.widget.FontTextView
import com.growingio.android.sdk.collection.GrowingIO
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * courseName is the prefix of the GrowingIO view content, and a subject of "mei_flower" selects
 * the alternate tile images.
 */
class MaodouLovePoemCourseAdapter(
    val courseName: String,
    val subject: String?
) : RecyclerView.Adapter<MaodouLovePoemCourseAdapter.ViewHolder>() {
    /**
     * setData clears this list and copies into it, so later changes to the caller's list do not
     * show here. getData returns this same list.
     */
    private var courseList: ArrayList<CourseSessionV2> = ArrayList()
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Keyed by session type string and filled in init.
     */
    private var backgroundMap: HashMap<String, Int> = hashMapOf()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // subject is fixed for the adapter's life, so every holder gets the same skin and nothing
        // needs undoing when a holder is reused.
        if (subject == "mei_flower") {
            holder.itemView.findViewById<ImageView>(R.id.courseItemBgImageView)
                .setImageResource(R.drawable.course_item_maodou_love_poem_bg_mei_flower)
            val lockParams: FrameLayout.LayoutParams = holder.itemView.findViewById<ImageView>(R.id.lockImageView)
                .layoutParams as FrameLayout.LayoutParams
            // The lock becomes a 48dp square with a 5dp top margin, converted to pixels through
            // AutoSizeUtils.
            lockParams.width = AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            lockParams.height = AutoSizeUtils.dp2px(holder.itemView.context, 48f)
            lockParams.topMargin = AutoSizeUtils.dp2px(holder.itemView.context, 5f)
            holder.itemView.findViewById<ImageView>(R.id.lockImageView).layoutParams = lockParams
            holder.itemView.findViewById<ImageView>(R.id.lockImageView)
                .setImageResource(R.drawable.course_item_maodou_love_poem_lock_mei_flower)
        }

        // A position past the end yields an empty session instead of throwing.
        val course: CourseSessionV2 = getCourseByPosition(position)
        val img = holder.itemView.findViewById<ImageView>(R.id.typeImageView)
        // An unmapped type falls back to the country culture image. For example, type "99" gets
        // course_country_culture_bg, while "8", "9" and "10" all share the study report image.
        val imgID: Int = backgroundMap.get(course.type) ?: R.drawable.course_country_culture_bg
        img.setBackgroundResource(imgID)

        val titleText = holder.itemView.findViewById<FontTextView>(R.id.titleText)
        // The status name wins unless it is null or blank. A null status also falls back to the
        // session's own name.
        titleText.text =
            if (course.status?.name.isNullOrBlank()) course.name else course.status?.name

        // The content is courseName and the session name joined by "_". For example, "Poems" and
        // "Lesson 1" give "Poems_Lesson 1".
        GrowingIO.setViewContent(
            holder.itemView.findViewById<FrameLayout>(R.id.rootLayout),
            courseName + "_" + course.name
        )
        holder.itemView.findViewById<FrameLayout>(R.id.rootLayout).setOnClickListenerWithoutEffect {
            // This reads the lock as last set by bind. A locked tile shows a toast and returns
            // without telling the listener.
            if (holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility == View.VISIBLE) {
                AppConfigManager.getSp()
                showToast(R.string.course_lock_tips)
                return@setOnClickListenerWithoutEffect
            }
            // Passes the position captured when the item was bound, together with the session read
            // directly from courseList at that index.
            onItemClickListener?.onItemClick(
                holder.itemView.findViewById<FrameLayout>(R.id.rootLayout),
                position,
                courseList.get(position)
            )
        }

        XLog.debug(TAG, "courseStatus:${course.status}")
        // Holders are reused, so the stars are reset to 0 and the lock to visible first. Without
        // this, a tile would keep the previous item's stars and unlocked state.
        holder.itemView.findViewById<StarView>(R.id.startView).setStarLightNumber(0)
        holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.VISIBLE
        course.status?.let {
            XLog.debug(TAG, "it.starVal:${it.starValue} it.name:${it.name}")
            // The star count comes from the status's starValue.
            holder.itemView.findViewById<StarView>(R.id.startView).setStarLightNumber(it.starValue)

            // Only state 1 unlocks. Any other state shows the lock. A null status shows the
            // lock, as a newly inflated item does.
            if (it.state == 1) {
                holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.GONE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.course_item_maodou_love_poem, parent, false)
        return ViewHolder(itemView)
    }

    fun setData(courseList: List<CourseSessionV2>) {
        this.courseList.clear()
        this.courseList.addAll(courseList)
        // There is no per-item diff, so every visible tile is rebound.
        notifyDataSetChanged()
    }

    fun getData(): List<CourseSessionV2> {
        return courseList
    }

    /**
     * Sessions are changed in place before the redraw. Types missing from the map get a null
     * status, so those tiles show the lock.
     */
    fun updateSessionStatus(
        courseStatusMap: Map<String, CourseStatusV2>
    ) {
        CourseSessionUtil.updateSessionStatusV2(courseList, courseStatusMap)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return courseList.size
    }

    private fun getCourseByPosition(position: Int): CourseSessionV2 {
        val size = courseList.size
        // This guard covers any position at or beyond the list size.
        return if (position >= size) {
            CourseSessionV2()
        } else {
            courseList[position]
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    companion object {
        private const val TAG = "MaodouLovePoemCourseAdapter"
    }

    /**
     * Property initializers and init blocks run in declaration order, so backgroundMap already
     * exists here.
     */
    init {
        // 课程类型到背景图的映射
        backgroundMap["2"] = R.drawable.maodou_course_character_bg
        backgroundMap["13"] = R.drawable.maodou_course_country_culture_bg
        backgroundMap["3"] = R.drawable.maodou_course_course_adventure_bg
        backgroundMap["14"] = R.drawable.maodou_course_exercise_express_bg
        backgroundMap["4"] = R.drawable.maodou_course_listen_sing_bg
        backgroundMap["11"] = R.drawable.maodou_course_look_animation_bg
        backgroundMap["7"] = R.drawable.maodou_course_picture_book_bg
        backgroundMap["1"] = R.drawable.maodou_course_poem_bg
        backgroundMap["5"] = R.drawable.maodou_course_poem_classs_bg
        backgroundMap["6"] = R.drawable.maodou_course_read_poem_bg
        backgroundMap["15"] = R.drawable.maodou_course_samll_stage_bg
        backgroundMap["12"] = R.drawable.maodou_course_speak_open_bg
        backgroundMap["8"] = R.drawable.maodou_course_study_report_bg
        backgroundMap["16"] = R.drawable.maodou_course_play_one_play_bg
        backgroundMap["9"] = R.drawable.maodou_course_study_report_bg
        backgroundMap["10"] = R.drawable.maodou_course_study_report_bg
        backgroundMap["17"] = R.drawable.maodou_course_mo_er_duo
        // This entry is keyed by CourseViewModel.playOnePlayType. If that value equals a key set
        // above, it replaces that entry.
        backgroundMap[CourseViewModel.playOnePlayType] = R.drawable.maodou_course_play_one_play_bg
        backgroundMap["28"] = R.drawable.maodou_course_xiao_ke_tang
    }
}
