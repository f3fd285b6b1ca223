/*
 * Shows one WeekView per week in a RecyclerView, each built for that week's course count through
 * the view type. setData stores the weeks and the course id, then finds that course as a (week,
 * course) pair before refreshing. onBindViewHolder turns the pair back into a course id and passes
 * it, with the position, isTrain and both click listeners, to WeekView.updateView. The listeners
 * must be set before binding, or already bound items keep the old ones.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.ui.widgets.WeekView
import kotlinx.android.synthetic.main.week_view_layout.view.*

class HomeMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var mContext: Context
    private var onItemClickListener: OnMapItemClickListener? = null
    private var mWeekInfoList: List<WeekInfo> = mutableListOf()
    private var currentId: Int = -1
    private var currentToLearn: Pair<Int, Int> = Pair(-1, -1)
    private var mCourseCustomViewClickListener: View.OnClickListener? = null
    var isTrain: Int = -1
    private var currentCourseIndex: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val v = LayoutInflater.from(parent.context).inflate(R.layout.week_view_layout, parent, false)
        // The view type equals the week's course count from getItemViewType, so weeks with
        // different counts get separately recycled holders whose child views fit.
        v.weekView.createChildView(viewType)
        return MapViewHolder(v)
    }

    override fun getItemCount(): Int = mWeekInfoList.size

    fun setData(weekInfo: List<WeekInfo>, courseId: Int) {
        mWeekInfoList = weekInfo
        currentId = courseId
        currentToLearn = findCurrentLearnWeekAndCoursePosition(courseId)
        notifyDataSetChanged()
    }

    // returns (week index, course index) of the given course, or (-1, -1) when not found
    fun findCurrentLearnWeekAndCoursePosition(courseId: Int): Pair<Int, Int> {
        XLog.debug("HomeMapAdapter","current course id $courseId")
        val wi = mWeekInfoList
        val size = wi.size
        // Scans weeks in order, then the courses within each week, and the first match wins, so a
        // duplicated id resolves to its earliest place; e.g. an id that is the third course of the
        // second week gives (1, 2).
        for (i in 0 until size) {
            val it = wi[i]
            val itCourse = it.courseInfoList
            val itCSize = itCourse.size
            for (j in 0 until itCSize) {
                if (itCourse[j].courseId == courseId) {
                    XLog.debug("HomeMapAdapter","find current $i : $j")
                    return Pair(i, j)
                }
            }
        }
        return Pair(-1, -1)
    }

    override fun getItemViewType(position: Int): Int =
        mWeekInfoList[position].courseInfoList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //不为空的时候才刷新
        if (mWeekInfoList.isEmpty()) return
        val singleCourseItem = mWeekInfoList[position]
        // This local shadows the currentId field and re-reads the id from the stored pair; the
        // pair is (-1, -1) only when setData's id was not found, and then -1 is passed.
        val currentId =
            if (currentToLearn.first != -1 && currentToLearn.second != -1)
                mWeekInfoList[currentToLearn.first].courseInfoList[currentToLearn.second].courseId
            else
                -1
        (holder as MapViewHolder).weekView.updateView(
                singleCourseItem,
                position,
                currentId,
                onItemClickListener,
                isTrain,
                mCourseCustomViewClickListener
        )
    }

    class MapViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var weekView = v.weekView
    }

    // Returns the pair from the last setData, which is (-1, -1) before any call or when the id was
    // not found.
    fun getCurrentToLearn(): Pair<Int, Int> {
        return currentToLearn
    }

    fun setCurrentCourseIndex(index: Int) {
        currentCourseIndex = index
    }

    fun setOnItemClickListener(listener: OnMapItemClickListener) {
        onItemClickListener = listener
    }

    fun setCourseCustomViewClickListener(listener: View.OnClickListener)
        {
            mCourseCustomViewClickListener = listener
        }

}
