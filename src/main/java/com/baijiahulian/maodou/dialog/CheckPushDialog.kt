package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Asks the user to turn the app's notifications on, so the radio's controls show in the
 * notification bar. The listener gets true for "open" and false for "not now".
 */
@Route(path = "/dialog/CheckPushDialog")
class CheckPushDialog : BaseDialogFragment<BaseViewModel>() {

    fun interface CheckPushListener {
        fun onResult(isOpen: Boolean)
    }

    private var listener: CheckPushListener? = null

    fun setCheckPushListener(l: CheckPushListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_check_push, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontTextView>(R.id.checkPushOpen).setOnClickListenerWithEffect { listener?.onResult(true) }
        view.findViewById<FontTextView>(R.id.checkPushCancel).setOnClickListenerWithEffect { listener?.onResult(false) }
    }
}
