/*
 * Shows a list of RadioItemInfo entries in a RecyclerView and can append a sentinel item whose
 * type is -1, which is drawn as a "continue" row instead of a song row. Both setList and
 * setPlayState refresh every row with notifyDataSetChanged. During binding, the song row whose
 * position equals RadioPoemService.getPlayingId() is highlighted and shows a Lottie indicator.
 * Clicks on song rows go to the registered listener with the row's position and item.
 */
package com.baijiahulian.maodou.radio.poem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.model.RadioItemInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.radio_list_item_layout.view.*
import me.jessyan.autosize.utils.AutoSizeUtils

class RadioListAdapter internal constructor(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val playList: MutableList<RadioItemInfo> = mutableListOf()
    private var clickListener: OnRadioListItenClickListener? = null
    /**
     * Only the highlighted row reads this flag: true starts its Lottie animation and false cancels
     * it.
     */
    private var isPlaying = false

    companion object {
        const val RADIO_ITEM_SONG = 0
        const val RADIO_ITEM_CONTINUE = 1
        const val TAG = "RadioListAdapter"
    }

    /**
     * When hasRight is false (the default), a sentinel is added after the copied items. For
     * example, 3 items give an item count of 4, and position 3 shows the continue row.
     */
    fun setList(playList: List<RadioItemInfo>, hasRight: Boolean = false) {
        XLog.instance.debug(TAG, "setList : $playList")
        // The list is cleared first, so each call replaces the contents instead of appending to
        // them.
        this.playList.clear()
        this.playList.addAll(playList)
        if (!hasRight){
            // Placeholder item that shows the "continue" entry
            val info = RadioItemInfo()
            info.type = -1
            this.playList.add(info)
        }
        notifyDataSetChanged()
    }

    fun setPlayState(playing:Boolean) {
        isPlaying = playing
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnRadioListItenClickListener) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes from getItemViewType, so only the sentinel item inflates the
        // continue layout.
        return if (viewType == RADIO_ITEM_CONTINUE) {
            ContinueViewHolder(LayoutInflater.from(context).inflate(R.layout.radio_item_continue_layout, parent, false))
        } else {
            RadioListItemViewHolder(LayoutInflater.from(context).inflate(R.layout.radio_list_item_layout, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The sentinel row is looked up here as well, but the ContinueViewHolder branch does
        // nothing with it.
        val info = playList[position]
        when (holder) {
            is RadioListItemViewHolder -> {
                Glide.with(context).asBitmap()
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(AutoSizeUtils.dp2px(context, 9f))).apply { placeholder(R.drawable.radio_img_default) })
                    .load(info.image)
                    .into(holder.itemView.radioItemImg)
                holder.itemView.radioItemTv.text = info.title
                if (info.isLocked) {
                    holder.itemView.radioItemLock.visibility = View.VISIBLE
                } else {
                    holder.itemView.radioItemLock.visibility = View.GONE
                }
                // The lambda captures the position and item from this bind, so a click reports the
                // values from the most recent binding of this view.
                holder.itemView.setOnClickListener {
                    clickListener?.onClick(position,info,it)
                }
                // The playing id is compared with the adapter position, which means it works as an
                // index into this list. For example, id 2 highlights the third row, counting any
                // sentinel.
                if (RadioPoemService.getPlayingId() == position) {
                    holder.itemView.radioItemTv.setTextColor(ContextCompat.getColor(context, R.color.color_C66930))
                    holder.itemView.radioItemPlayLottie.visibility = View.VISIBLE
                    if (isPlaying){
                        holder.itemView.radioItemPlayLottie.playAnimOnViewWithoutSystemScaleValue(holder.itemView.radioItemPlayLottie)
                    }else{
                        holder.itemView.radioItemPlayLottie.cancelAnimation()
                    }
                    holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg_default)
                } else {
                    holder.itemView.radioItemTv.setTextColor(ContextCompat.getColor(context, R.color.color_526FA4))
                    holder.itemView.radioItemPlayLottie.visibility = View.GONE
                    // Views are recycled, so a view that was last bound as the highlighted row
                    // could still be animating. This call stops that animation.
                    holder.itemView.radioItemPlayLottie.cancelAnimation()
                    holder.itemView.setBackgroundResource(R.drawable.radio_list_item_bg)
                }
            }
            is ContinueViewHolder -> {

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Type -1 marks the sentinel, and every other type value is treated as a song row.
        return if (playList[position].type == -1) {
            RADIO_ITEM_CONTINUE
        } else {
            RADIO_ITEM_SONG
        }
    }

    override fun getItemCount(): Int {
        return playList.size
    }

    interface OnRadioListItenClickListener {
        fun onClick(position: Int, info: RadioItemInfo, view: View)
    }

    /**
     * The holder caches no child views, so onBindViewHolder looks up each child through the
     * synthetic accessors on itemView.
     */
    class RadioListItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ContinueViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
