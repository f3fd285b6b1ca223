/*
 * Shows a full-screen after-class dialog with two text buttons and a close icon, taking the button
 * labels from its arguments and forwarding clicks to btnOnClickListener. onViewCreated sets the
 * labels first and then wires the handlers, and both look views up through requireView(), so they
 * only work once the view exists.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

class StayAfterClassDialogFragment: BaseDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_stay_after_class_dialog, container,true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        XLog.debug("StayAfterClassDialogFragment","onViewCreated")
        parseIntent()
        initListener()
    }

    /**
     * Either label keeps its layout text when its argument key is absent, because each let block
     * runs only for a non-null string.
     */
    private fun parseIntent() {
        arguments?.getString("leftButtonText")?.let {
            requireView().findViewById<FontTextView>(R.id.leaveBtn).text = it
        }
        arguments?.getString("rightButtonText")?.let {
            requireView().findViewById<FontTextView>(R.id.thinkBtn).text = it
        }
    }

    private fun initListener() {
        // The left and right buttons only pass the clicked view on and never dismiss the dialog,
        // so the listener decides what happens next.
        requireView().findViewById<FontTextView>(R.id.leaveBtn).setOnClickListenerWithEffect {
            btnOnClickListener?.onLeftClick(it)
        }
        // Close dismisses first and then notifies, and the notice is skipped when no listener is
        // set.
        requireView().findViewById<ImageView>(R.id.closeImageView).setOnClickListenerWithEffect {
            dismiss()
            btnOnClickListener?.onCloseClick()
        }
        requireView().findViewById<FontTextView>(R.id.thinkBtn).setOnClickListenerWithEffect {
            btnOnClickListener?.onRightClick(it)
        }
    }

    override fun needFullScreen(): Boolean {
        return true
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }
}
