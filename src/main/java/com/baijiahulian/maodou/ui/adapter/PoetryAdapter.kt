/*
 * Shows poem lines in a RecyclerView, in one of two modes chosen by the flags given to the first
 * setData overload. In the separate mode, each row has a white background and a "record again"
 * button that reports its row to the listener. In the together mode, the background is
 * transparent, the button is hidden, and lines may get a two-space indent. notifyItemState marks
 * the line being played by sending Boolean payloads through changeItemState, and the payload
 * overload of onBindViewHolder turns these into scale animations instead of a full rebind.
 */
package com.baijiahulian.maodou.ui.adapter

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.StringUtils
import kotlinx.android.synthetic.main.item_poetry.view.*
import java.util.LinkedHashMap

class PoetryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isOpenTogether = false

    private var isReadPoemRecite = false

    private var poetryList: ArrayList<PoemScore> = arrayListOf()

    private var listener: OnRecordClickListener? = null

    /**
     * Row currently highlighted as playing; -1 means none, so the first notifyItemState has
     * nothing to clear.
     */
    private var lastPlayItemPos = -1

    interface OnRecordClickListener {
        fun onClick(questionNum: Int)
    }

    fun setOnRecordClickListener(listener: OnRecordClickListener) {
        this.listener = listener
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_poetry, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return poetryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Copies the stored text, so inserting the indent never changes the PoemScore's own
        // builder.
        val builder = SpannableStringBuilder(poetryList[position].builder)
        if (isOpenTogether) {
            holder.itemView.poetryRoot.setBackgroundResource(R.color.transparent)
            holder.itemView.recordAgainTv.visibility = View.GONE
            if (isReadPoemRecite) {
                // In this branch toString() drops any spans, and an empty sentence leaves poetryTv
                // showing whatever text the recycled view already had.
                val sentence = builder.toString()
                if (sentence.isNotEmpty()) {
                    val poemStartWithPunctuation = StringUtils.isChinesePunctuation(sentence[0])
                    val poemEndWithPunctuation =
                        StringUtils.isChinesePunctuation(sentence[sentence.length - 1])
                    // Indent only when the line does not start with punctuation but ends with it,
                    // as judged by StringUtils.isChinesePunctuation, e.g. "床前明月光，" becomes "
                    // 床前明月光，".
                    if (poemStartWithPunctuation || !poemEndWithPunctuation) {
                        holder.itemView.poetryTv.text = sentence
                    } else {
                        holder.itemView.poetryTv.text = "  $sentence"
                    }
                }
            } else {
                //如果汉语诗句开始位置是标点符号，不添加两个空格，如果诗句结尾有标点符号，补两个空格
                val poemString = builder.toString()
                val poemStartWithPunctuation =
                    poemString.isNotEmpty() && StringUtils.isChinesePunctuation(poemString[0])
                val poemEndWithPunctuation = poemString.isNotEmpty() &&
                    StringUtils.isChinesePunctuation(poemString[poemString.length - 1])
                if (poemStartWithPunctuation || !poemEndWithPunctuation) {
                    // do nothing
                } else {
                    // Inserting into the builder keeps its spans, unlike the recite branch above.
                    builder.insert(0, "  ")
                }
                holder.itemView.poetryTv.text = builder
            }
        } else {
            holder.itemView.poetryTv.text = builder
            holder.itemView.poetryRoot.setBackgroundResource(R.color.white)
            holder.itemView.recordAgainTv.visibility = View.VISIBLE
            holder.itemView.recordAgainTv.setOnClickListenerWithEffect {
                // Passes the position captured at bind time, not the holder's current adapter
                // position.
                listener?.onClick(position)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (payloads.size > 0) {
                // Every payload must be a Boolean, as changeItemState sends: true scales poetryTv
                // from 1.0 to 1.2, anything else scales it back.
                if (payloads[0] as Boolean) {
                    AnimUtil.scaleView(holder.itemView.poetryTv, 1.0f, 1.2f)
                    return
                }
            }
            AnimUtil.scaleView(holder.itemView.poetryTv, 1.2f, 1.0f)
        }
    }

    /**
     * Mode flags are kept only here; the map overload below leaves them as they were.
     */
    fun setData(data: List<PoemScore>, isOpenTogether: Boolean, isReadPoemRecite: Boolean) {
        this.isOpenTogether = isOpenTogether
        this.isReadPoemRecite = isReadPoemRecite
        this.poetryList.clear()
        this.poetryList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * With equal sizes, rows follow questionList order by question.index, and a single missing key
     * falls back to the map's insertion order. With different sizes, insertion order is kept and
     * cut to questionList.size, e.g. 3 questions and 5 entries give the first 3.
     */
    fun setData(list: LinkedHashMap<Int, PoemScore>, questionList: List<Question>) {
        /**
         * 需要根据questionNum排序
         */
        this.poetryList.clear()
        if (questionList.size == list.size) {
            for (question in questionList) {
                val entryOptional = list[question.index]
                if (entryOptional == null) {
                    this.poetryList.clear()
                    val entries = list.entries
                    for ((_, value) in entries) {
                        this.poetryList.add(value)
                    }
                    break
                }
                this.poetryList.add(entryOptional)
            }
        } else {
            var i = 0
            val entries = list.entries
            for ((_, value) in entries) {
                if (i >= questionList.size) {
                    continue
                }
                this.poetryList.add(value)
                i++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Clears the old highlight before storing the new position. The position is stored even when
     * out of range, in which case no notify is sent.
     */
    fun notifyItemState(position:Int){
        //当前的取消选中
        this@PoetryAdapter.changeItemState(false)
        this@PoetryAdapter.lastPlayItemPos = position
        this@PoetryAdapter.changeItemState(true)
    }

    private fun changeItemState(isReading:Boolean){
        val dataSize = this@PoetryAdapter.poetryList.size
        // Guards against -1 and against positions past the end after the data shrinks.
        if(this@PoetryAdapter.lastPlayItemPos >= 0 && dataSize > this@PoetryAdapter.lastPlayItemPos){
            notifyItemChanged(this@PoetryAdapter.lastPlayItemPos,isReading)
        }
    }
}
