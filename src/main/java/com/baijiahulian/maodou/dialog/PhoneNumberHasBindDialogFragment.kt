/*
 * Shows a fixed title and body from string resources in the shared route-notice layout about a
 * number already bound elsewhere. No arguments are read and no listener is called, so the button
 * only dismisses the dialog.
 */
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
 * Tells that a phone number is bound to another account (/dialog/PhoneNumberHasBindDialogFragment); nothing in the app opens it. Its button closes it.
 */
class PhoneNumberHasBindDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * The shared notice layout must contain the noticeTitle, noticeContent and noticeButton ids
     * used below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.noticeTitle).setText(R.string.phone_number_has_bind_title)
        view.findViewById<FontTextView>(R.id.noticeContent).setText(R.string.phone_number_has_bind_content)
        // The button keeps the layout's own label; a click only dismisses the dialog.
        view.findViewById<FontTextView>(R.id.noticeButton).setOnClickListenerWithEffect {
            dismiss()
        }
    }
}
