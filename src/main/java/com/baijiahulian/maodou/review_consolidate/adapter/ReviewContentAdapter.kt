/*
 * Shows review cards in a RecyclerView and styles each card by its recommendation, selection and
 * review state. setData replaces the list and the course id together and redraws every row.
 * Tapping a card's background makes it the only selected card, redraws and reports the click.
 * Tapping the start button, which is visible only on selected cards, forwards that card to
 * itemClickListener. Selection is stored in the CardBean objects themselves, so it is shared with
 * any other holder of the same beans.
 */
package com.baijiahulian.maodou.review_consolidate.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.audio.ReportConstants
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.review_class.CardBean
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import me.jessyan.autosize.utils.AutoSizeUtils
import java.util.ArrayList
import java.util.HashMap

class ReviewContentAdapter :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps its own list: setData copies the elements in, so later changes to the
     * caller's list do not change the item count.
     */
    private var dataSource: MutableList<CardBean> = ArrayList()
    /**
     * Stays -1 until setData runs, and a card shows the recommend icon only when its lessonId
     * equals this value.
     */
    private var courseId = -1
    var itemClickListener: ItemClickListener? = null
    class ViewHolder(val itemView: View): RecyclerView.ViewHolder(itemView){

    }

    /**
     * The stored po becomes courseId. A full notifyDataSetChanged rebinds every row, so no
     * per-item animations run.
     */
    fun setData(newDataSource:MutableList<CardBean>, po: Int){
        dataSource.clear()
        dataSource.addAll(newDataSource)
        courseId = po
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.adapter_review_consolidate_add_level_content_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dataBean = dataSource[position]

        // Views are looked up with findViewById on every bind, because the plain ViewHolder caches
        // nothing.
        Glide.with(holder.itemView).load(dataBean.imageUrl).into(holder.itemView.findViewById<RoundedImageView>(R.id.coverImageView))
        if (dataBean.lessonId ==  courseId) {
            holder.itemView.findViewById<ImageView>(R.id.recommendIcon).visibility = View.VISIBLE


        } else {
            holder.itemView.findViewById<ImageView>(R.id.recommendIcon).visibility = View.GONE
        }

        // Names longer than 9 characters are split after the ninth into two lines, with smaller
        // text and a smaller bottom margin. For example, a 12-character name becomes 9 + 3
        // characters at 10sp with a 10dp margin.
        if (dataBean.name.length > 9) {
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).text = "${dataBean.name.substring(0, 9)}\n${dataBean.name.substring(9, dataBean.name.length)}"
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
            val contentLayoutParams = holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).layoutParams as ConstraintLayout.LayoutParams
            contentLayoutParams.bottomMargin = AutoSizeUtils.dp2px(holder.itemView.context, 10.0F)
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).layoutParams = contentLayoutParams
        } else {
            // Both branches set text size and margin explicitly, because a recycled view may still
            // carry the other branch's values.
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).text = "${dataBean.name}"
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f)
            val contentLayoutParams = holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).layoutParams as ConstraintLayout.LayoutParams
            contentLayoutParams.bottomMargin = AutoSizeUtils.dp2px(holder.itemView.context, 16.0F)
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).layoutParams = contentLayoutParams
        }


        // The start button, background image and title colour all follow isSelected. Only the
        // background click listener below changes that flag in this adapter.
        if (dataBean.isSelected) {
            // 点击了该内容条目
            holder.itemView.findViewById<ImageView>(R.id.startReviewBtn).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.coverBgImageView).setImageResource(R.drawable.review_consolidate_item_bg_click)
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_FFFFFF))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.startReviewBtn).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.coverBgImageView).setImageResource(R.drawable.review_consolidate_item_bg)
            holder.itemView.findViewById<FontTextView>(R.id.poemCardTitle).setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_C4763E))
        }

        // A card counts as never reviewed if its count is zero or its time string is empty. Only
        // then is the clock drawable shown.
        if (dataBean.reviewCount == 0 || dataBean.lastReviewTime.isEmpty()) {
            // 从未复习过
            holder.itemView.findViewById<FontTextView>(R.id.reviewDayView)?.setText("${"未复习"}")

            val reviewDay = ContextCompat.getDrawable(holder.itemView.context, R.drawable.review_consolidate_clock_bg)
            // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set
            // first to the drawable's own minimum size.
            reviewDay?.setBounds(0, 0, reviewDay.getMinimumWidth(), reviewDay.getMinimumHeight())
            holder.itemView.findViewById<FontTextView>(R.id.reviewDayView)?.compoundDrawablePadding = AutoSizeUtils.dp2px(holder.itemView.context, 3.0F)
            holder.itemView.findViewById<FontTextView>(R.id.reviewDayView)?.setCompoundDrawables(reviewDay, null, null, null)
        } else {
            holder.itemView.findViewById<FontTextView>(R.id.reviewDayView)?.setText("上次复习：" + dataBean.lastReviewTime)
            // The drawable is cleared because this view may be recycled from a never-reviewed
            // card.
            holder.itemView.findViewById<FontTextView>(R.id.reviewDayView)?.setCompoundDrawables(null, null, null, null)
        }


        holder.itemView.findViewById<ImageView>(R.id.coverBgImageView).setOnClickListener {
            XLog.debug("TAG","po:$position")
            // position is the value captured at bind time. The loop selects that index and clears
            // every other card.
            for (i in 0 until dataSource.size) {
                dataSource[i].isSelected = i == position
            }

            notifyDataSetChanged()
            // The report carries the card name under the "course" key.
            val arrayMap = HashMap<String, String>()
            arrayMap.put("course", dataBean.name)
            ReportConstants.report("review_page_click_other", ReportConstants.buildParams(arrayMap))
        }

        holder.itemView.findViewById<ImageView>(R.id.startReviewBtn).setOnClickListenerWithoutEffect{
            // Passes the bound position and bean to the listener. The adapter's own state does not
            // change here.
            itemClickListener?.onItemClick(holder.itemView, position, dataBean)
        }




    }

    /**
     * Receives start button taps from the selected card.
     */
    interface ItemClickListener{
        fun onItemClick(view: View, position: Int, bean: CardBean)
    }
}
