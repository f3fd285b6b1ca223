/*
 * Fills the route-choice layout as a tip dialog: the "content" argument is the text, and the two
 * buttons are cancel and confirm. Each button first calls the matching side of btnOnClickListener
 * and then dismisses the dialog.
 */
package com.baijiahulian.maodou.common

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
 * 通用弹框样式2 (/commonui/CommonStyleTwoDialogFragment): a tip with the "content" argument and
 * cancel/confirm buttons that go to btnOnClickListener, as CommonStyleDialogFragment's do, and
 * then close it; nothing in the app opens it.
 */
class CommonStyleTwoDialogFragment : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_route_choice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.choiceTitle).setText(R.string.common_tip)
        // If the "content" argument or the arguments bundle is missing, the text is empty.
        view.findViewById<FontTextView>(R.id.choiceContent).text = arguments?.getString("content") ?: ""
        view.findViewById<FontTextView>(R.id.choiceLeftBtn).apply {
            setText(R.string.common_cancel)
            setOnClickListenerWithEffect {
                // If no listener has been set, the tap only closes the dialog.
                btnOnClickListener?.onLeftClick(it)
                dismiss()
            }
        }
        view.findViewById<FontTextView>(R.id.choiceRightBtn).apply {
            setText(R.string.common_confirm)
            setOnClickListenerWithEffect {
                // The listener is called before dismiss, so it runs while the dialog is still
                // added.
                btnOnClickListener?.onRightClick(it)
                dismiss()
            }
        }
    }
}
