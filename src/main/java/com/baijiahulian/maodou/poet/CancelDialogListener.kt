/*
 * Cancel handler for the permission dialog: it closes the dialog and reports a message with no
 * course key to the callback.
 */
package com.baijiahulian.maodou.poet

import android.app.Dialog
import com.baijiahulian.maodou.ui.widgets.CommonDialog

/**
 *  @description 取消按钮点击监听
 */
class CancelDialogListener(
    private val callback: LoadCallback,
) : CommonDialog.OnCancelClickListener {
    override fun onClick(dialog: Dialog) {
        dialog.dismiss()
        callback.onResult("授予语音权限后才可以开始聊天~", null)
    }
}
