/*
 * Builds a row of six title badges and a tip line from the achievement info that CardViewModel's
 * getAchieveBadge returns. onViewCreated wires the close button, then subscribes through ioToMain.
 * A result goes to showBadges, while an error is logged and only replaces the tip with a
 * load-failed text. The subscription is added to mDisposable, so it follows that disposable's
 * lifetime. The badges array and the badge_titles string array are read by the same index, so the
 * two must stay in the same order and length.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CardViewModel
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.utils.XLog
import io.reactivex.rxkotlin.addTo

/**
 * The titles a child earns with poem cards, opened from the badge on the poem card page: the six
 * titles from tongsheng to zhuangyuan, those reached lit, and how many cards the next one needs.
 */
class BadgeDialogFragment : BaseDialogFragment<CardViewModel>() {

    /**
     * Index is the title level, 0 to 5, and the same index is used for badge_titles, so reordering
     * one list means reordering the other.
     */
    private val badges = intArrayOf(
        R.drawable.tongsheng_obtain, R.drawable.xiucai_obtain, R.drawable.juren_obtain,
        R.drawable.gongshi_obtain, R.drawable.jinshi_obtain, R.drawable.zhuangyuan_obtain
    )

    /**
     * CardViewModel is created through the shared factory holder instead of a default factory.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_badge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.badgeCloseIv).setOnClickListenerWithEffect { dismiss() }
        // The close button is wired before the request, so the dialog can be closed while loading
        // or after a failure.
        mViewModel.getAchieveBadge().ioToMain()
            .subscribe({ showBadges(view, it) }, {
                XLog.e("BadgeDialogFragment", "getAchieveBadge error = [$it]")
                view.findViewById<TextView>(R.id.badgeTipText).setText(R.string.badge_load_failed)
            }).addTo(mDisposable)
    }

    /**
     * The row is cleared first, so a second call replaces the badges rather than adding six more.
     */
    private fun showBadges(view: View, info: AchieveInfoData) {
        val titles = resources.getStringArray(R.array.badge_titles)
        val row = view.findViewById<LinearLayout>(R.id.badgeListLl)
        row.removeAllViews()
        for (level in badges.indices) {
            row.addView(ImageView(requireContext()).apply {
                setImageResource(badges[level])
                contentDescription = titles[level]
                // titles not reached yet are shown faded
                alpha = if (level <= info.level) 1f else 0.3f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        val tip = view.findViewById<TextView>(R.id.badgeTipText)
        // Any level of 5 or above shows the top-title tip; for example, level 5 gives the tip
        // naming titles[5].
        tip.text = if (info.level >= badges.size - 1) {
            getString(R.string.badge_tip_top, titles[badges.size - 1])
        } else {
            // A negative level is read as 0, so the tip names titles[0] and titles[1]. Example:
            // level 2, current 7, total 10 gives 3 cards from titles[2] to titles[3].
            getString(R.string.badge_tip_next, titles[info.level.coerceAtLeast(0)], info.total - info.current, titles[info.level.coerceAtLeast(0) + 1])
        }
    }
}
