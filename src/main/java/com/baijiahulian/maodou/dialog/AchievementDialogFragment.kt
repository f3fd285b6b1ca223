package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The new-title popup (/dialog/AchievementDialog, the home's popup type 4): the poem-card title
 * the child has reached ("achievement_value", its level, 0 tongsheng to 5 zhuangyuan, as the badge
 * dialog counts them). Its button closes it.
 */
class AchievementDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = resources.getStringArray(R.array.badge_titles)
        val level = (arguments?.getInt("achievement_value") ?: 0).coerceIn(0, titles.size - 1)
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.achievement_title)
        view.findViewById<FontTextView>(R.id.noticeContent).text = getString(R.string.achievement_content, titles[level])
        view.findViewById<FontTextView>(R.id.noticeButton).setOnClickListenerWithEffect {
            dismiss()
        }
    }
}
