/*
 * Shows a list of option strings in a RecyclerView, all rows in one of four layouts chosen by a
 * single adapter-wide itemType. setData replaces the strings and the type together and rebinds
 * everything. getItemViewType returns that type for every position, so onCreateViewHolder and
 * onBindViewHolder use the same branch. For type 1 the string is shown as text. For the other
 * types it is a key that ResourceManager turns into a file. A click on a row goes to the listener
 * given to setOnItemClickListener, along with the holder, position and string.
 */
package com.ixtavan.maodou.extern_course.question.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.manager.ResourceManager
import com.ixtavan.maodou.extern_course.question.callbacks.OnItemClickListener
import com.ixtavan.maodou.extern_course.view.answerview.AnswerBubbleItemView
import com.ixtavan.maodou.extern_course.view.answerview.AnswerCartoonsItemView
import com.ixtavan.maodou.extern_course.view.answerview.AnswerPictureItemView
import com.ixtavan.maodou.extern_course.view.answerview.AnswerWordItemView
import com.ixtavan.maodou.extern_course.view.answerview.BaseAnswerItemView
import java.io.File

/**
 * Description: 选项适配器
 *
 */
class SelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "V3SelectionAdapter"
    }

    /**
     * Set from the parent in each onCreateViewHolder, so it stays null until the first holder is
     * created.
     */
    private var mContext: Context? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * The default 0, like any value other than 1–3, selects the bubble layout.
     */
    private var itemType: Int = 0 // 1:文字  2:图片  3:卡通图片  其他:气泡
    /**
     * 0 means no size was set, and word rows then use refresh without a size argument.
     */
    private var tvSize: Int = 0
    /**
     * setData copies the elements in, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val mQSelectionList: MutableList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        // itemType applies to the whole adapter: every holder is built with the layout of the
        // current itemType, which is also used as the view type.
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.extern_answer_item_word_layout, parent, false)
                return AnswerWordItemView(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.extern_answer_item_picture_layout, parent, false)
                return AnswerPictureItemView(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.extern_answer_item_cartoons_layout, parent, false)
                return AnswerCartoonsItemView(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.extern_answer_item_bubble_layout, parent, false)
                return AnswerBubbleItemView(view)
            }
        }
    }

    /**
     * Every position gets the same view type. Switching layouts therefore needs setData, whose
     * notifyDataSetChanged makes RecyclerView rebind rows with holders of the new type.
     */
    override fun getItemViewType(position: Int): Int {
        return itemType
    }

    override fun getItemCount(): Int {
        return mQSelectionList.size
    }

    /**
     * 刷新数据
     */
    fun setData(content: List<String>, itemType: Int) {
        XLog.debug(TAG, "setData:itemType--》$itemType  size:${content.size}")
        // Clears first, so an empty list leaves no rows. The type is stored before notifying, so
        // the rebind uses it. For example, setData(listOf("A", "B"), 1) gives two word rows.
        mQSelectionList.clear()
        mQSelectionList.addAll(content)
        this.itemType = itemType
        notifyDataSetChanged()
        XLog.debug(TAG, "setData222:itemType--》$itemType  size:${mQSelectionList.size}")
    }

    /**
     * 设置文本大小
     */
    fun setTextSize(tvSize: Int) {
        // Does not notify the adapter, so the new size shows only on rows bound after this call.
        this.tvSize = tvSize
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val qSelection = mQSelectionList[position]
        XLog.debug(TAG, "onBindViewHolder holder:$holder")
        XLog.debug(TAG, "qSelection:$qSelection")
        // Any exception from the casts or refresh calls is printed and swallowed, so the click
        // listener below is still attached.
        try {
            when (itemType) {
                1 -> {
                    val answerItemView = holder as AnswerWordItemView
                    // For example, after setTextSize(20) this calls refresh(qSelection, null, 20).
                    if (tvSize != 0) {
                        answerItemView.refresh(qSelection, null, tvSize)
                    } else {
                        answerItemView.refresh(qSelection, null)
                    }
                }
                2 -> {
                    val answerItemView = holder as AnswerPictureItemView
                    val file = ResourceManager.getResourceFile(qSelection)
                    XLog.debug(TAG, "file path :" + file?.absolutePath)
                    // When the key resolves to no file, the holder is not refreshed at all.
                    if (file != null) {
                        answerItemView.refresh("", file)
                    }
                }
                3 -> {
                    val answerItemView = holder as AnswerCartoonsItemView
                    val file = ResourceManager.getResourceFile(qSelection)
                    XLog.debug(TAG, "file path :" + file?.absolutePath)
                    if (file != null) {
                        answerItemView.refresh("", file)
                    }
                }
                else -> {
                    val answerItemView = holder as AnswerBubbleItemView
                    val file = ResourceManager.getResourceFile(qSelection)
                    val resPath = file?.absolutePath
                    XLog.debug(TAG, "resPath:$resPath")
                    // Unlike types 2 and 3, the bubble is always refreshed, with a null file when
                    // the path is null or empty.
                    val resFile = if (resPath.isNullOrEmpty()) null else File(resPath)
                    answerItemView.refresh("", resFile)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Re-attached on every bind, replacing the previous listener. It captures this bind's
        // position and string. With no listener set, the click is only logged.
        holder.itemView.setOnClickListenerWithoutEffect {
            XLog.debug(TAG, it.toString())
            val answerItemView = holder as BaseAnswerItemView
            XLog.debug(TAG, "setOnClickListener holder:$holder  qSelection:$qSelection")
            onItemClickListener?.onItemClick(holder.itemView, holder, position, qSelection)
        }
    }

    /**
     * 条目点击事件
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        // Only one listener is kept, and a later call replaces it.
        this.onItemClickListener = listener
    }
}
