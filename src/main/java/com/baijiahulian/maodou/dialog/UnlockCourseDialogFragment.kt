package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.utils.MediaUtil
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide

/**
 * The buy popup (/dialog/UnlockCourseDialogFragment) the home shows on a locked course and the
 * study reports after a session: the server's picture ("course_buy_bg_url"), voice
 * ("course_buy_voice_url") and button text ("course_buy_btn"). The button opens the buy page
 * ("course_buy_url", with "course_buy_FROM" as its page source) and ends the home's chain of
 * popups (action 1); closing lets the next queued popup come (action -1).
 */
open class UnlockCourseDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_course_unlock, container, false)
    }

    override fun needFullScreen(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bgUrl = arguments?.getString("course_buy_bg_url") ?: ""
        val voiceUrl = arguments?.getString("course_buy_voice_url") ?: ""
        val btnText = arguments?.getString("course_buy_btn") ?: ""
        if (bgUrl.isNotEmpty()) {
            Glide.with(this).load(bgUrl).into(view.findViewById<ImageView>(R.id.coursePopupImg))
        }
        if (voiceUrl.isNotEmpty()) {
            MediaUtil.playMp3(voiceUrl, 2)
        }
        view.findViewById<FontTextView>(R.id.coursePopupBtn).apply {
            text = btnText.ifEmpty { getString(btnTextRes) }
            setOnClickListenerWithEffect {
                if (onBtnClick()) {
                    action = 1
                }
                dismiss()
            }
        }
        view.findViewById<ImageView>(R.id.coursePopupClose).setOnClickListenerWithEffect {
            dismiss()
        }
    }

    /** The button's text when the server gives none. */
    protected open val btnTextRes: Int = R.string.unlock_course_btn

    /** The button's job: opens the buy page; true when it went there. */
    protected open fun onBtnClick(): Boolean {
        val buyUrl = arguments?.getString("course_buy_url") ?: ""
        if (buyUrl.isEmpty()) return false
        ARouter.getInstance().build("/ui/PayWebViewActivity")
            .withString("url", buyUrl)
            .withString("page_source", arguments?.getString("course_buy_FROM") ?: "")
            .navigation(requireActivity())
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        MediaUtil.releasePlayer()
    }
}
