/*
 * Feeds a RecyclerView in one of two modes: when the history list holds entries, every row is a
 * history string; otherwise every row is a search result. setResultList replaces both lists, the
 * query and the try-to-see flag, then redraws everything. getItemCount and getItemViewType use the
 * same history-emptiness test, so the row count and the row type always agree. Result rows colour
 * each match of the query through highStr and style their action button from the item's fields and
 * the VIP state. History rows report taps through searchListener, and deleting one rewrites the
 * three-slot record stored in MMKV under "search_history" before trimming the in-memory list.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.config.ConfigManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.SearchResultModel
import com.baijiahulian.maodou.ui.SearchActivity
import com.baijiahulian.maodou.widget.FontTextView
import com.tencent.mmkv.MMKV
import java.util.regex.Pattern

class SearchAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both lists are owned by the adapter; setResultList copies elements into them rather than
     * keeping the caller's lists.
     */
    private var resultList = mutableListOf<SearchResultModel>()
    private var history = mutableListOf<String>()
    /**
     * The query whose literal occurrences are highlighted in result rows.
     */
    private var searchStr = ""
    /**
     * This flag is read only for rows whose p() is not 1, together with the VIP state.
     */
    private var isTryToSee = false

    var searchListener: OnSearchItemClickListener? = null

    inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once at creation in pixels, because the textSize getter returns px. It is the
         * size restored when a reused holder that was shrunk to 14sp shows a short name again.
         */
        val defaultNameSize = itemView.findViewById<FontTextView>(R.id.poemItemNameTv).textSize
    }
    inner class SearchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val HOLDER_TYPE_SEARCH = 0
        private const val HOLDER_TYPE_HISTORY = 1
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Unknown view types fall back to the result layout, so any value other than
        // HOLDER_TYPE_HISTORY yields a SearchResultViewHolder.
        when (viewType) {
            HOLDER_TYPE_HISTORY -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.history_item_layout, parent, false)
                return SearchHistoryViewHolder(view)
            }

            HOLDER_TYPE_SEARCH ->
            {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.search_item_layout, parent, false)
                return SearchResultViewHolder(view);
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.search_item_layout, parent, false)
                return SearchResultViewHolder(view);
            }
        }

    }

    fun setResultList(
        search: String,
        result: List<SearchResultModel>,
        history: MutableList<String>,
        isTryToSee: Boolean = false
    ) {
        this.searchStr = search
        this.isTryToSee = isTryToSee
        // Clearing before addAll means earlier content is replaced, never merged.
        // notifyDataSetChanged is needed because the whole adapter may switch between history mode
        // and result mode.
        this.history.clear()
        this.resultList.clear()
        this.history.addAll(history)
        this.resultList.addAll(result)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Position is ignored: the type depends only on whether any history is present, so results
        // are hidden entirely while history exists.
        return if (history.isNotEmpty()) {
            HOLDER_TYPE_HISTORY
        } else {
            HOLDER_TYPE_SEARCH
        }
    }

    override fun getItemCount(): Int {
        if (history.isEmpty()) {
            return resultList.size
        } else {
            return history.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HOLDER_TYPE_SEARCH -> {
                val data = resultList[position]
                // The length check below counts the characters of the highlighted name, which
                // matches the raw string. For example, 12 characters gives 14sp, while 8
                // characters restores the default size.
                val searched = highStr(data.d(), searchStr)
                holder.itemView.findViewById<FontTextView>(R.id.poemItemNameTv).text = searched
                if (searched.length > 10) {
                    holder.itemView.findViewById<FontTextView>(R.id.poemItemNameTv).textSize = 14f
                } else {
                    // This reset is required because holders are reused; without it, a row that
                    // once held a long name would stay at 14sp.
                    holder.itemView.findViewById<FontTextView>(R.id.poemItemNameTv)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, (holder as SearchResultViewHolder).defaultNameSize)
                }
                holder.itemView.findViewById<FontTextView>(R.id.poemItemDynasty).text =
                    highStr(data.b(), searchStr)
                holder.itemView.findViewById<FontTextView>(R.id.poemItemOwner).text =
                    highStr(data.a(), searchStr)

                // Only the values 1 and 6 select an icon drawable.
                when (data.g()) {
                    1 -> {
                        holder.itemView.findViewById<AppCompatImageView>(R.id.poemItemTypeIcon)
                            .setImageResource(R.drawable.search_type_icon_poem)
                    }
                    6 -> {
                        holder.itemView.findViewById<AppCompatImageView>(R.id.poemItemTypeIcon)
                            .setImageResource(R.drawable.search_type_icon_extern)
                    }
                }
                // Button styling works as follows. When p() equals 1, the button shows the orange
                // learn label. Otherwise, if try-to-see is on and the VIP state is 0, a g() of 1
                // gives the try-to-see label. Every remaining case gives the white unlock label on
                // the unlock background.
                if (data.p() == 1) {
                    holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                        .setTextColor(context.resources.getColor(R.color.color_DC7213))
                    holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn).text =
                        context.resources.getString(R.string.search_tolearn_btn)
                    holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                        .setBackgroundResource(R.drawable.search_result_learn_bg)
                } else {
                    if (isTryToSee && ConfigManager.instance.getVipState() == 0) {
                        if (data.g() == 1) {
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn).text =
                                context.resources.getString(R.string.search_try_to_see)
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                                .setTextColor(context.resources.getColor(R.color.color_DC7213))
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                                .setBackgroundResource(
                                    R.drawable.search_result_learn_bg
                                )
                        } else {
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn).text =
                                context.resources.getString(R.string.search_tounlock_btn)
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                                .setBackgroundResource(
                                    R.drawable.search_result_unlock_bg
                                )
                            holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                                .setTextColor(
                                    context.resources.getColor(
                                        R.color.white
                                    )
                                )
                        }
                    } else {
                        holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn).text =
                            context.resources.getString(R.string.search_tounlock_btn)
                        holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                            .setBackgroundResource(
                                R.drawable.search_result_unlock_bg
                            )
                        holder.itemView.findViewById<FontTextView>(R.id.poemItemLearnBtn)
                            .setTextColor(
                                context.resources.getColor(
                                    R.color.white
                                )
                            )
                    }
                }
                // Result taps pass the item along with an empty history string.
                holder.itemView.setOnClickListener {
                    searchListener?.onClick(data, "")
                }
            }
            HOLDER_TYPE_HISTORY -> {
                val data = history[position]
                holder.itemView.findViewById<FontTextView>(R.id.historyName).text = data
                holder.itemView.setOnClickListener {
                    // History taps pass a freshly built SearchResultModel plus the tapped string.
                    searchListener?.onClick(SearchResultModel(), data)
                }

                holder.itemView.findViewById<AppCompatImageButton>(R.id.historyClose)
                    .setOnClickListenerWithEffect {
                        // Falls back to an empty SearchHistory when nothing is stored yet.
                        val historyModel = MMKV.defaultMMKV()
                            .decodeParcelable("search_history", SearchActivity.SearchHistory::class.java) ?: SearchActivity.SearchHistory()

                        // The stored slots a, b and c shift left over the deleted position, and
                        // the last slot is cleared. For example, a=x, b=y, c=z with position 1
                        // becomes a=x, b=z, c empty. Positions above 2 leave the stored record
                        // unchanged.
                        when (position) {
                            0 -> {
                                historyModel.a(historyModel.b())
                                historyModel.b(historyModel.c())
                                historyModel.c("")
                            }
                            1 -> {
                                historyModel.b(historyModel.c())
                                historyModel.c("")
                            }
                            2 -> {
                                historyModel.c("")
                            }
                        }
                        MMKV.defaultMMKV().encode("search_history", historyModel)
                        // The in-memory list is trimmed after the record is persisted; once it is
                        // empty, the count and type switch to results.
                        history.removeAt(position)
                        notifyDataSetChanged()
                    }
            }
        }
    }

    /**
     * Pattern.quote makes the query match literally, so regex characters in user input are treated
     * as plain text. Every non-overlapping match gets an orange foreground span. For example, str
     * 春江花月夜 with the needle 花 colours the range 2 to 3.
     */
    fun highStr(str: String, needHighStr: String): Spanned {
        val result: Spanned
        val spannableInfo = SpannableString(str)
        val p = Pattern.compile(Pattern.quote(needHighStr))
        val m = p.matcher(spannableInfo)
        while (m.find()) { // 查找符合样式的字符串
            val start = m.start()
            val end = m.end()
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a match uncoloured.
            spannableInfo.setSpan(
                ForegroundColorSpan(context.getColor(R.color.color_FF8901)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        result = spannableInfo

        return result
    }

    /**
     * Implemented by the host to receive taps from both kinds of row.
     */
    open interface OnSearchItemClickListener {
        open fun onClick(result : SearchResultModel, history : String)
    }

}
