/*
 * Shows a list of cards with a name and an image in one view type, keeping its own copy of the
 * data and reporting taps to a listener it reads at tap time.
 */
package memory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.rnlib.R
import com.bumptech.glide.Glide

/**
 * The white-list user's memory cards, one after the other; a tap on a card passes its position.
 */
class MemoryWalkThroughAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataSource = mutableListOf<CardBean>()

    private var itemClickListener: ItemClickListener? = null

    fun setData(newDataSource: List<CardBean>) {
        // The items are copied, so later changes to the caller's list show only after another
        // setData, which redraws every row.
        dataSource.clear()
        dataSource.addAll(newDataSource)
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_memory_walk_through_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = dataSource[position]
        holder.itemView.findViewById<TextView>(R.id.memoryCardName).text = card.name
        Glide.with(holder.itemView).load(card.imageUrl).into(holder.itemView.findViewById<ImageView>(R.id.memoryCardImage))
        // adapterPosition is read at tap time, so the reported index follows later moves, and it
        // is NO_POSITION (-1) once the item is gone; with no listener set the tap does nothing.
        holder.itemView.setOnClickListener { itemClickListener?.onItemClick(holder.adapterPosition, it) }
    }

    override fun getItemCount(): Int = dataSource.size

    interface ItemClickListener {
        fun onItemClick(position: Int, view: View)
    }
}
