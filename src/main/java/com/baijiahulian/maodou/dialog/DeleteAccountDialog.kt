/*
 * Asks the user to confirm deleting the account and passes the answer to one registered listener:
 * cancel sends false and confirm sends true. Neither button handler dismisses the dialog here, so
 * the listener must close it if needed.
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

class DeleteAccountDialog : BaseDialogFragment<BaseViewModel>() {

    interface DeleteAccountClickListener {
        fun onClick(ok: Boolean)
    }

    /**
     * Only the latest listener passed to setOnClickListener is kept, and clicks made before one is
     * set do nothing.
     */
    private var listener: DeleteAccountClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.delete_account_dialog, container, true)
    }

    override fun needFullScreen() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun setOnClickListener(l: DeleteAccountClickListener) {
        listener = l
    }

    private fun initView() {
        // requireView is valid here because initView runs only from onViewCreated.
        val cancelBtn = requireView().findViewById<FontTextView>(R.id.cancel)
        cancelBtn.setOnClickListenerWithEffect {
            listener?.onClick(false)
        }
        val confirmBtn = requireView().findViewById<FontTextView>(R.id.confirm)
        confirmBtn.setOnClickListenerWithEffect {
            listener?.onClick(true)
        }
    }
}
