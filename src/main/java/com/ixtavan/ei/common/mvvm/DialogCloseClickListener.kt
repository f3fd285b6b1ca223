/*
 * Single-method callback, closeClick, which takes no arguments and returns nothing.
 */
package com.ixtavan.ei.common.mvvm

interface DialogCloseClickListener {
    fun closeClick()
}
