/*
 * Callback that receives an integer action code and the DialogInterface being dismissed.
 */
package com.ixtavan.ei.common.mvvm

import android.content.DialogInterface

interface DialogFragmentDismissListener {
    fun onDismiss(action: Int, dialog: DialogInterface)
}
