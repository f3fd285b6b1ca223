/*
 * Middle-button handler for the permission dialog fragment: it runs the inherited
 * BtnOnClickListener behaviour, then dismisses the fragment.
 */
package com.baijiahulian.maodou.poet

import android.view.View
import com.ixtavan.ei.common.mvvm.BtnOnClickListener
import com.baijiahulian.maodou.common.CommonStyleDialogFragment

/**
 *  @description 授权按钮点击事件
 */
class PermissionDialogButtonListener(
    private val fragment: CommonStyleDialogFragment,
) : BtnOnClickListener {
    override fun onMiddleClick(view: View?) {
        super.onMiddleClick(view)
        // dismiss
        fragment.dismiss()
    }
}
