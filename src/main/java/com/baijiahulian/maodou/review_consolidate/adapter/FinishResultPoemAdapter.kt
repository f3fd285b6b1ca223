/*
 * Shows a list of cards on the finish screen. setData copies the given cards into the adapter's
 * own list and redraws every row. Each bind loads the card's picture with Glide, sets its name and
 * picks a star image from its star count.
 */
package com.baijiahulian.maodou.review_consolidate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.review_class.CardBean
import com.bumptech.glide.Glide

/**
 * The end of a review recite: each card of the task with its picture, name and the stars its
 * recitation got (none while a card was not recited).
 */
class FinishResultPoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the adapter's own copy. Later changes to the caller's list do not reach the adapter
     * until setData is called again.
     */
    private val dataSource = mutableListOf<CardBean>()

    fun setData(newDataSource: MutableList<CardBean>) {
        dataSource.clear()
        dataSource.addAll(newDataSource)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_review_consolidate_finish_item, parent, false)
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = dataSource[position]
        val view = holder.itemView
        Glide.with(view).load(card.imageUrl).into(view.findViewById<ImageView>(R.id.finishPoemImageView))
        view.findViewById<TextView>(R.id.finishPoemNameText).text = card.name
        val starView = view.findViewById<ImageView>(R.id.finishPoemStarImageView)
        // A star count of zero or less hides the star but keeps its space in the layout, because
        // it is INVISIBLE rather than GONE. The image below is still set either way.
        starView.visibility = if (card.star > 0) View.VISIBLE else View.INVISIBLE
        starView.setImageResource(
            when {
                // Any count of three or more shows the three-star image. For example, star 5 gives
                // static_3, star 2 gives static_2, and star 1 gives static_1.
                card.star >= 3 -> R.drawable.review_consolidate_star_static_3
                card.star == 2 -> R.drawable.review_consolidate_star_static_2
                else -> R.drawable.review_consolidate_star_static_1
            }
        )
    }

    override fun getItemCount(): Int = dataSource.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
