/*
 * Offers two buttons: confirm calls the optional listener and then dismisses the dialog, while
 * leave only dismisses it. With no listener set, confirm behaves like leave. The dialog itself
 * never joins or finishes anything; what happens on confirm depends entirely on the listener.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Shown when the user leaves the share-poem-card activity page without having joined it: "join"
 * tells the listener (the page then joins) and closes; "leave" only closes.
 */
class SharePoemCardRetainDialogFragment : BaseDialogFragment<BaseViewModel>() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Stays null until setOnConfirmListener is called; it is held only in this instance.
     */
    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_poem_card_retain, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener runs before dismiss, so its work starts while the dialog is still attached.
        view.findViewById<FontTextView>(R.id.sharePoemCardRetainConfirm).setOnClickListenerWithEffect {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        view.findViewById<FontTextView>(R.id.sharePoemCardRetainLeave).setOnClickListenerWithEffect { dismiss() }
    }
}
