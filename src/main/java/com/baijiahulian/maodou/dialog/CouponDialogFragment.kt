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
 * The coupon the study report hands out after a session (/dialog/CouponDialogFragment): shows the
 * amount from the "arg_param_money" extra; its button takes the coupon by closing the dialog, and
 * the report's dismiss listener then claims it and goes on to the unlock step.
 */
class CouponDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val money = arguments?.getString("arg_param_money") ?: ""
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.coupon_dialog_title)
        view.findViewById<FontTextView>(R.id.noticeContent).text = getString(R.string.coupon_dialog_money, money)
        view.findViewById<FontTextView>(R.id.noticeButton).apply {
            setText(R.string.coupon_dialog_btn)
            setOnClickListenerWithEffect {
                dismiss()
            }
        }
    }
}
