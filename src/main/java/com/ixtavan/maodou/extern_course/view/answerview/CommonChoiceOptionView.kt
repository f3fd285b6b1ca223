package com.ixtavan.maodou.extern_course.view.answerview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.maodou.extern_course.binding.ChoiceOptionViewBinding
import com.ixtavan.maodou.extern_course.question.callbacks.OnItemClickListener
import com.ixtavan.maodou.extern_course.question.view.adapter.SelectionAdapter

/**
 * The options of a choice question in a row. itemType: 1 words, 2 pictures, 3 cartoons, other
 * bubbles (SelectionAdapter).
 */
class CommonChoiceOptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ChoiceOptionViewBinding.inflate(LayoutInflater.from(context), this, true)
    private val adapter = SelectionAdapter()

    init {
        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
    }

    fun setOptions(options: List<String>, itemType: Int, listener: OnItemClickListener) {
        adapter.setOnItemClickListener(listener)
        adapter.setData(options, itemType)
    }

    /** The view of the option at [position], once it is laid out. */
    fun findOptionHolder(position: Int): BaseAnswerItemView? =
        binding.recyclerView.findViewHolderForAdapterPosition(position) as? BaseAnswerItemView
}
