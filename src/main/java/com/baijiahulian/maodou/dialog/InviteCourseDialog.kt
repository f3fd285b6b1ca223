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
 * The course offer the picture-book home shows when the server asks for it
 * (/dialog/InviteCourseDialog). Of its extras (course_buy_bg_url, course_buy_voice_url,
 * course_buy_btn, course_buy_wechatscheme) it shows the button text; the button closes it.
 */
class InviteCourseDialog : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.invite_course_title)
        view.findViewById<FontTextView>(R.id.noticeButton).apply {
            arguments?.getString("course_buy_btn")?.takeIf { it.isNotEmpty() }?.let { text = it }
            setOnClickListenerWithEffect {
                dismiss()
            }
        }
    }
}
