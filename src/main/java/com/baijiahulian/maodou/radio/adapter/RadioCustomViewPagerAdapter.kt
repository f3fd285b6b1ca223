/*
 * Shows one page per RadioCourseListBean, each with a three-column grid of its courses and a
 * "select all" checkbox. The checkbox and each course's isChecked flag are kept in step both ways:
 * a checkbox click sets or clears every course, and an item click updates one course and then
 * recomputes the checkbox. All changes are written into the bean objects handed to setData. After
 * layout, each page hides its scrollbar if all courses fit, and otherwise restores the scrollbar
 * settings its holder recorded when it was created.
 */
package com.baijiahulian.maodou.radio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.learntools.ui.PicHomeAdapter
import com.baijiahulian.maodou.radio.model.RadioCourseListBean
import com.baijiahulian.maodou.widget.display.hyZhengYuan
import kotlinx.android.synthetic.main.view_pager_radio_custom_item.view.*
import me.jessyan.autosize.utils.AutoSizeUtils

class RadioCustomViewPagerAdapter(val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "RadioCustomViewPagerAdapter"
    }

    private var sourceData: MutableList<RadioCourseListBean> = mutableListOf()
    /**
     * Keeps the caller's list rather than a copy, so the isChecked changes made below are visible
     * to whoever else holds these beans.
     */
    fun setData(source: MutableList<RadioCourseListBean>) {
        sourceData = source
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_pager_radio_custom_item, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listBean = sourceData[position]
        // A new inner adapter is made on every bind, and the listeners below capture this instance
        // and this listBean.
        val adapter = RadioCustomRecycleViewAdapter(mContext)

        //一进页面判断全选框的状态
        var isAllSelect = true
        // return@forEach only moves on to the next course and does not end the loop, but the
        // result is still correct because the flag only ever turns false. An empty course list
        // leaves it true, so the checkbox shows as checked.
        listBean.courses.forEach { course ->
            if (!course.isChecked) {
                isAllSelect = false
                return@forEach
            }
        }
        XLog.debug(TAG, "是不是全选:" + isAllSelect)
        holder.itemView.allSelectCheckBox.isChecked = isAllSelect
        holder.itemView.allSelectCheckBox.typeface = hyZhengYuan
        //全选按钮点击监听
        holder.itemView.allSelectCheckBox.setOnClickListener {
            XLog.debug(TAG, " holder.itemView.allSelectCheckBox.isChecked :" + holder.itemView.allSelectCheckBox.isChecked)
            //这里截获的是点击之后的的状态
            if (holder.itemView.allSelectCheckBox.isChecked) {//全选
                listBean.courses.forEach { course ->
                    course.isChecked = true
                }
            } else {//取消全选
                listBean.courses.forEach { course ->
                    course.isChecked = false
                }
            }
            //刷新数据
            adapter.setData(listBean.courses)
        }
        //有课程显示选中课程
        holder.itemView.notSongText.visibility = View.GONE
        holder.itemView.contentRecyclerView.visibility = View.VISIBLE
        holder.itemView.allSelectCheckBox.visibility = View.VISIBLE

        holder.itemView.contentRecyclerView.layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        holder.itemView.contentRecyclerView.adapter = adapter
        //这里要判断一下，否则会重复贴分隔线
        XLog.debug("RadioCustomViewPagerAdapter", "itemDecorationCount:" + holder.itemView.contentRecyclerView.itemDecorationCount)
        // Holders are recycled and bound again, so without this check each bind would add one more
        // decoration and the spacing would pile up.
        if (holder.itemView.contentRecyclerView.itemDecorationCount == 0) {//0表示没有分隔线
            holder.itemView.contentRecyclerView.addItemDecoration(PicHomeAdapter.GridSpaceItemDecoration(3,
                    AutoSizeUtils.dp2px(mContext, 2f),
                    AutoSizeUtils.dp2px(mContext, 13f)))
        }
        //刷新数据
        adapter.setData(listBean.courses)
        // If no course has the clicked courseId, no flag changes, but the checkbox is still
        // recomputed.
        adapter.setOnItemClickListener(object : RadioCustomRecycleViewAdapter.OnItemClickListener {
            override fun onItemClick(clickedView: View, courseId: Int, isChoice: Boolean) {
                XLog.debug(TAG, "点击viewPager position:" + holder.adapterPosition)
                //点击了某一项
                loop1Label@ for (index in listBean.courses.indices) {
                    if (listBean.courses[index].courseId == courseId) {
                        listBean.courses[index].isChecked = isChoice
                        break@loop1Label
                    }
                }
                //判断全选按钮的状态
                var isAllSelect = true
                loop1Label0@ for (index in listBean.courses.indices) {
                    if (!listBean.courses[index].isChecked) {
                        isAllSelect = false
                        break@loop1Label0
                    }
                }
                XLog.debug(TAG, "点击判断 是不是全选:" + isAllSelect)
                // Setting isChecked from code does not fire the OnClickListener above, so this
                // does not set or clear all courses again.
                holder.itemView.allSelectCheckBox.isChecked = isAllSelect

                if (holder.itemView.allSelectCheckBox.isChecked) {
                    //全选状态
                } else {
                    //不是全选状态

                }
            }

        })
        //判断列表时候已显示  进度条显示不显示
        holder.itemView.contentRecyclerView.post {
            val layoutManager = holder.itemView.contentRecyclerView.layoutManager as GridLayoutManager
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            XLog.debug(TAG, "lastVisiblePosition:" + lastVisiblePosition)
            //如果列表第一页没有撑满则不显示进度条
            if (lastVisiblePosition >= listBean.courses.size - 1) {
                XLog.debug("RadioCustomViewPagerAdapter", "不显示进度条")
                holder.itemView.contentRecyclerView.isVerticalScrollBarEnabled = false
                holder.itemView.contentRecyclerView.isHorizontalScrollBarEnabled = false
                holder.itemView.contentRecyclerView.setScrollBarFadeDuration(0)
                holder.itemView.contentRecyclerView.setScrollBarSize(0)
                holder.itemView.contentRecyclerView.invalidate()
            } else {
                // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
                val itemHolder = holder as ItemViewHolder
                // Restoring is needed because a recycled holder may still have the bars turned off
                // by an earlier bind whose courses all fit.
                holder.itemView.contentRecyclerView.isVerticalScrollBarEnabled = itemHolder.initVerticalScrollBar
                holder.itemView.contentRecyclerView.isHorizontalScrollBarEnabled = itemHolder.initHorizontalScrollBar
                holder.itemView.contentRecyclerView.setScrollBarFadeDuration(itemHolder.initScrollBarFadeDuration)
                holder.itemView.contentRecyclerView.setScrollBarSize(itemHolder.initScrollBarSize)
                holder.itemView.contentRecyclerView.invalidate()
            }
        }

    }

    override fun getItemCount(): Int = sourceData.size

    /**
     * Records the grid's scrollbar settings when the view is inflated, before any bind changes
     * them, so they can be put back later.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val initVerticalScrollBar = view.contentRecyclerView.isVerticalScrollBarEnabled
        val initHorizontalScrollBar = view.contentRecyclerView.isHorizontalScrollBarEnabled
        val initScrollBarFadeDuration = view.contentRecyclerView.getScrollBarFadeDuration()
        val initScrollBarSize = view.contentRecyclerView.getScrollBarSize()
    }
}
