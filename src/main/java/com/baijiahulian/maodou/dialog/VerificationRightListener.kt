/*
 * Callback interface with a single no-argument verify call for implementers.
 */
package com.baijiahulian.maodou.dialog

interface VerificationRightListener {
    fun verify()
}
