/*
 * Shows the earlier-learned cards and reports taps on them. setData replaces the adapter's copy of
 * the list. Each bind sets the picture and the name, splitting names longer than 8 characters
 * after the seventh (a 10-character name shows 7, then 3). It also picks the background from the
 * card's selected flag and shows a star image and a number from its review count. A tap sets the
 * card selected and then calls the listener. The adapter does not rebind after a tap, so the light
 * background appears only once the item is bound again.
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
 * The cards learned before (not in today's task): picture, name, how often each was reviewed. A
 * tap marks the card selected and passes it to the listener, which lifts it to swap with a card
 * of today's task.
 */
class HasLearnPoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataSource = mutableListOf<CardBean>()

    /**
     * This stays null until setOnItemClickListener is called; until then a tap only marks the
     * card.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setData(newDataSource: MutableList<CardBean>) {
        dataSource.clear()
        dataSource.addAll(newDataSource)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.adapter_review_consolidate_has_learn_item, parent, false)
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = dataSource[position]
        val view = holder.itemView
        Glide.with(view).load(card.imageUrl).into(view.findViewById<ImageView>(R.id.hasLearnImageView))
        // 名字过长时分两行显示
        view.findViewById<TextView>(R.id.hasLearnNameText).text =
            if (card.name.length > 8) card.name.substring(0, 7) + "\n" + card.name.substring(7) else card.name
        view.findViewById<ImageView>(R.id.hasLearnBgImageView).setImageResource(
            if (card.isSelected) R.drawable.review_consolidate_has_learn_item_bg_light else R.drawable.review_consolidate_has_learn_item_bg
        )
        view.findViewById<ImageView>(R.id.hasLearnStarImageView).setImageResource(
            when {
                // The review count picks the star image: 3 or more gives three stars, 2 gives two,
                // and anything else, including 0, gives one. The exact count is also written out
                // as text.
                card.reviewCount >= 3 -> R.drawable.review_consolidate_star_static_3
                card.reviewCount == 2 -> R.drawable.review_consolidate_star_static_2
                else -> R.drawable.review_consolidate_star_static_1
            }
        )
        view.findViewById<TextView>(R.id.hasLearnCountText).text = card.reviewCount.toString()
        // The click listener sits on the background image, not on the whole item.
        // holder.adapterPosition is read when the tap happens, so it gives the current position,
        // or NO_POSITION if the item is being removed.
        view.findViewById<ImageView>(R.id.hasLearnBgImageView).setOnClickListener {
            // This only sets the flag; this adapter never clears isSelected on the other cards.
            card.isSelected = true
            onItemClickListener?.onItemClick(view, holder.adapterPosition, card)
        }
    }

    override fun getItemCount(): Int = dataSource.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, bean: CardBean)
    }
}
