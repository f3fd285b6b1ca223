/*
 * Reads every input from its arguments once, in onViewCreated, and may preselect a level before
 * the list is built, so the adapter starts with that pick. The selection lives in each LevelItem's
 * isSelected flag, which pick writes in place on the same objects the adapter gets; the next
 * button reads it back. Nothing returns to a caller: every outcome leaves as an EventBus post.
 */
package com.baijiahulian.maodou.level.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.utils.showToast
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.level.adapter.LevelAdapter
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

/**
 * The level page: lists the levels SelectLevelActivity passes in, reports each pick with
 * ChangeLevelEvent and asks for the exclusive page (type 2) once a level is chosen. With no level
 * chosen yet, a child younger than diffMonth months starts on the first level, an older one on the
 * next.
 */
class SelectLevelFragment : Fragment() {

    private var levelItems: List<LevelItem> = emptyList()
    private var birthday: Date = Date()
    private var nickName: String = ""
    private var diffMonth: Int = 60

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_select_level, container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The as? cast checks only that the argument is a List, not its element type. A missing or
        // non-list argument gives an empty list, which skips preselection and makes next show the
        // toast.
        levelItems = arguments?.getSerializable(SelectLevelActivity.LEVEL_ITEMS) as? List<LevelItem> ?: emptyList()
        // With no birthday the child counts as born now, 0 months old, so preselection picks the
        // first level.
        birthday = arguments?.getSerializable(SelectLevelActivity.BIRTHDAY) as? Date ?: Date()
        nickName = arguments?.getString(SelectLevelActivity.NICKNAME) ?: ""
        // The 60 passed to getInt covers a missing key, and the elvis covers absent arguments.
        diffMonth = arguments?.getInt(SelectLevelActivity.LEVEL_DIFF_MONTH, 60) ?: 60
        if (levelItems.isNotEmpty() && levelItems.none { it.isSelected }) {
            // With diffMonth 60 and an age of 62 months, index 1 is picked. With a single level,
            // minOf clamps that to 0, so pick never indexes past the list.
            pick(if (ageInMonths() < diffMonth) 0 else minOf(1, levelItems.size - 1))
        }

        val adapter = LevelAdapter(requireContext())
        adapter.setData(levelItems)
        adapter.setClickListener(object : LevelAdapter.OnItemClickListener {
            override fun onClick(level: LevelItem, position: Int, view: View) {
                EventBus.getDefault().post(ChangeLevelEvent(level.id, nickName, birthday))
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.levelRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter

        view.findViewById<View>(R.id.levelNextBtn).setOnClickListenerWithEffect {
            val chosen = levelItems.firstOrNull { it.isSelected }
            if (chosen == null) {
                showToast(R.string.select_level_first)
            } else {
                EventBus.getDefault().post(ChangeLevelFragmentEvent(2, nickName, birthday, chosen.id))
            }
        }
    }

    /**
     * Clears every other flag, so at most one item is selected, and posts the pick just as a tap
     * would.
     */
    private fun pick(position: Int) {
        levelItems.forEachIndexed { index, item -> item.isSelected = index == position }
        EventBus.getDefault().post(ChangeLevelEvent(levelItems[position].id, nickName, birthday))
    }

    private fun ageInMonths(): Int {
        val born = Calendar.getInstance().apply { time = birthday }
        val now = Calendar.getInstance()
        // Compares only year and month and ignores the day. Born five years earlier in month 2 and
        // read now in month 4 gives 5*12+4-2 = 62. A future birthday gives a negative age, so the
        // first level is picked.
        return (now[Calendar.YEAR] - born[Calendar.YEAR]) * 12 + now[Calendar.MONTH] - born[Calendar.MONTH]
    }
}
