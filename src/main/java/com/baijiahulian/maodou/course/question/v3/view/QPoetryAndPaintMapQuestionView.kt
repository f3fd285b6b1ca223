package com.baijiahulian.maodou.course.question.v3.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.manager.BaseRegulation
import com.baijiahulian.maodou.course.question.OnItemClickListener
import com.baijiahulian.maodou.course.question.PoetryAndPaintMapAdapter
import com.baijiahulian.maodou.course.question.view.BaseQuestionView

/**
 * Type 118: the pictures of a poem, shuffled: the child taps them in the poem's order (their
 * position); a right tap marks the picture, a wrong one shakes it and counts as a wrong try.
 * When every picture is marked the question is answered.
 */
class QPoetryAndPaintMapQuestionView : BaseQuestionView, OnItemClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val adapter = PoetryAndPaintMapAdapter()

    var errorCount = 0
        private set

    private var nextIndex = 0

    private val rule: BaseRegulation.RPoetryAndPaintMap
        get() = questionRegulation as? BaseRegulation.RPoetryAndPaintMap ?: BaseRegulation.RPoetryAndPaintMap()

    override fun getLayoutId(): Int = R.layout.q_poetry_and_painting_map_layout

    override fun getType(): Int = 118

    override fun showQuestion() {
        super.showQuestion()
        val list = findViewById<RecyclerView>(R.id.poetryRv)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = adapter
        adapter.onItemClickListener = this
        adapter.setData(rule.paintMaps)
        adapter.enableItemClick(true)
    }

    /** The positions in the order they must be tapped. */
    private fun order(): List<Int> = adapter.getData().map { it.position }.sorted()

    override fun onItemClick(view: View, rightPosition: Int, clickPosition: Int) {
        val order = order()
        if (nextIndex >= order.size) return
        if (rightPosition == order[nextIndex]) {
            nextIndex++
            adapter.getData()[clickPosition].hideRight = false
            adapter.notifyItemChanged(clickPosition)
            playResourceAudio(adapter.getData()[clickPosition].audio)
            if (nextIndex == order.size) {
                adapter.enableItemClick(false)
                answered(errorCount)
            }
        } else {
            errorCount++
            ObjectAnimator.ofFloat(view, "translationX", 0f, 12f, -12f, 0f).setDuration(300).start()
        }
    }
}
