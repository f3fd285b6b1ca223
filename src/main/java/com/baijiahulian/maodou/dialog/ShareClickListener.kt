/*
 * Callback interface whose single method receives one Boolean status on click.
 */
package com.baijiahulian.maodou.dialog

interface ShareClickListener {
    fun click(status: Boolean)
}
