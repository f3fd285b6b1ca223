/*
 * Shows poetry-and-painting items in a RecyclerView. Each row loads its image through
 * ResourceManager and Glide, shows or hides the marker image according to hideRight, and sets its
 * text. Touches do nothing until enableItemClick(true) is called. After that, rows with hideRight
 * set grow on press and shrink on release. On release they report the bean's answer position and
 * the row's adapter position to onItemClickListener.
 */
package com.baijiahulian.maodou.course.question

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.v3.PoetryAndPaintMapBean
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.q_poetry_and_painting_map_item.view.*

class PoetryAndPaintMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // The touch listener reads this flag each time a touch arrives.
    private var enableItemClick = false
    private val dataList: MutableList<PoetryAndPaintMapBean> = ArrayList()
    var onItemClickListener: OnItemClickListener? = null

    // Returns the backing list itself, so callers can change the rows in place.
    fun getData(): MutableList<PoetryAndPaintMapBean> {
        return dataList
    }

    fun setData(data: List<PoetryAndPaintMapBean>) {
        dataList.clear()
        dataList.addAll(data)
        notifyDataSetChanged()
    }

    fun enableItemClick(enable: Boolean) {
        enableItemClick = enable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.q_poetry_and_painting_map_item, parent, false)
        return PoetryAndPaintMapViewHolder(view)
    }

    // Runs again for each row whenever a notifyDataSetChanged call forces every row to rebind.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]

        // When the resolved path is empty, no image load starts.
        val imagePath = ResourceManager.getResourceFileAbsolutePath(bean.image)
        if (imagePath.isNotEmpty()) {
            Glide.with(holder.itemView.context).load(imagePath).into(holder.itemView.poetryImageView)
        }

        if (!bean.hideRight) {
            holder.itemView.mapRightImg.visibility = View.VISIBLE
        } else {
            holder.itemView.mapRightImg.visibility = View.INVISIBLE
        }

        holder.itemView.textContentView.text = bean.text

        // Each bind replaces the listener, so the captured position is the row's position at bind
        // time.
        holder.itemView.setOnTouchListener { view, event ->
            if (enableItemClick) {
                // Rows with a visible marker still consume touches but neither animate nor report.
                if (bean.hideRight) {
                    when (event?.action) {
                        MotionEvent.ACTION_DOWN -> {
                            view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                        }
                        MotionEvent.ACTION_UP -> {
                            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                            // For example, a bean with position 2 tapped in row 0 calls
                            // onItemClick(view, 2, 0).
                            onItemClickListener?.onItemClick(view, bean.position, position)
                        }
                    }
                }
                // Consuming ACTION_DOWN is what lets ACTION_UP reach this listener.
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class PoetryAndPaintMapViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
