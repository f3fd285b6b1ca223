package com.baijiahulian.maodou.widget.question.answerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.ResourceManager

/**
 * The options of a choice question in a row: words (AnswerWordItemView) or pictures
 * (AnswerPictureItemView, from the course package). A tap tells the listener which option and its
 * view.
 */
class CommonChoiceOptionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val recyclerView: RecyclerView = RecyclerView(context)

    private var texts: List<String> = emptyList()
    private var images: List<String> = emptyList()
    private var listener: ((Int, View) -> Unit)? = null

    init {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = OptionAdapter()
        addView(recyclerView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** Words when texts is not empty, else the pictures of images (resource uuids). */
    fun setOptions(texts: List<String>, images: List<String>, onOptionClick: (Int, View) -> Unit) {
        this.texts = texts
        this.images = images
        this.listener = onOptionClick
        recyclerView.adapter?.notifyDataSetChanged()
    }

    fun optionCount(): Int = if (texts.isNotEmpty()) texts.size else images.size

    private inner class OptionAdapter : RecyclerView.Adapter<BaseAnswerItemView>() {
        override fun getItemViewType(position: Int): Int = if (texts.isNotEmpty()) TYPE_WORD else TYPE_PICTURE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAnswerItemView {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == TYPE_WORD) {
                AnswerWordItemView(inflater.inflate(R.layout.q_answer_word_item, parent, false))
            } else {
                AnswerPictureItemView(inflater.inflate(R.layout.q_answer_picture_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: BaseAnswerItemView, position: Int) {
            if (texts.isNotEmpty()) {
                holder.refresh(texts[position], null)
            } else {
                holder.refresh(null, ResourceManager.getResourceFile(images[position]))
            }
            holder.itemView.setOnClickListener { listener?.invoke(holder.adapterPosition, it) }
        }

        override fun getItemCount(): Int = optionCount()
    }

    companion object {
        private const val TYPE_WORD = 1
        private const val TYPE_PICTURE = 2
    }
}
