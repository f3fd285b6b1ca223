/*
 * Lists poem cards and redraws every card whenever setData replaces the list. Each bind picks the
 * picture and the opacity from the card's status: 0 shows a fixed drawable with no loading, 1 and
 * 2 load cardUrl through Glide, and only 2 is drawn at full opacity. A click goes to the listener
 * set through setOnItemClickListener, with the card that was bound.
 */
package com.baijiahulian.maodou.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PoemCard
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.bumptech.glide.Glide

/**
 * The poem cards of the card page: each card's picture and poem, faded while not yet activated
 * (status 1) and as an empty frame while not collected (status 0).
 */
class CardAdapter : RecyclerView.Adapter<CardAdapter.CardHolder>() {

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardImage: ImageView = view.findViewById(R.id.cardItemImage)
        val cardName: TextView = view.findViewById(R.id.cardItemName)
    }

    /**
     * Copied from the list given to setData, so later changes to the caller's list do not reach
     * the adapter.
     */
    private val cards = ArrayList<PoemCard>()
    private var listener: OnItemClickListener? = null

    fun setData(data: List<PoemCard>) {
        cards.clear()
        cards.addAll(data)
        // Every row is rebound, because setData gives no hint of which cards changed.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_poem_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val card = cards[position]
        holder.cardName.text = card.name
        // Status 0 sets the drawable directly and skips Glide. Any other status loads the URL and
        // shows that same drawable until the load ends.
        if (card.status == 0) {
            holder.cardImage.setImageResource(R.drawable.card_not_collected)
        } else {
            Glide.with(holder.cardImage).load(card.cardUrl).placeholder(R.drawable.card_not_collected).into(holder.cardImage)
        }
        // Status 2 gives alpha 1, and statuses 0 and 1 give 0.5. For example, a card with status 1
        // shows its picture at half opacity.
        holder.itemView.alpha = if (card.status == 2) 1f else 0.5f
        // adapterPosition is read at click time, so it can differ from the bound position after a
        // change. With no listener set, the tap is ignored.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition, card) }
    }

    override fun getItemCount(): Int = cards.size
}
