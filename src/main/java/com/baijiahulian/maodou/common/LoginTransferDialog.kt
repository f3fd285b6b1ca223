package com.baijiahulian.maodou.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.baijiahulian.maodou.R

/**
 * Asks the user to agree to the terms before a login goes on: the left button declines, the right
 * one agrees. The callback decides whether the dialog closes.
 */
class LoginTransferDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    private var callback: BtnOnClickListener? = null

    fun setOnDialogCallback(callback: BtnOnClickListener) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login_transfer)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.loginTransferDialogLeft).setOnClickListener { callback?.onLeftClick(it) }
        findViewById<View>(R.id.loginTransferDialogRight).setOnClickListener { callback?.onRightClick(it) }
    }
}
