package com.baijiahulian.maodou.poet.poets.viewpager

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData

/**
 * The poets' cards in an endless pager: positions run far past the list and fold back into it
 * (position % size), so the user can swipe either way without end.
 */
class AiPoetsViewPagerAdapter(private val context: Context) : RecyclerView.Adapter<AiPoetsViewPagerAdapter.PoetHolder>() {
    private val poets = ArrayList<AIPoetItemData>()

    fun setPoets(poets: List<AIPoetItemData>) {
        this.poets.clear()
        this.poets.addAll(poets)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (poets.isEmpty()) 0 else Int.MAX_VALUE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PoetHolder(AiPoetItemView(context))

    override fun onBindViewHolder(holder: PoetHolder, position: Int) {
        holder.view.bindData(poets[position % poets.size])
    }

    class PoetHolder(val view: AiPoetItemView) : RecyclerView.ViewHolder(view)
}
