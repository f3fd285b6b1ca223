package com.baijiahulian.maodou.utils

/**
 * Told when a view's enter or leave animation starts and ends.
 */
interface TransferAnimListener {
    fun onAnimStart()

    fun onAnimEnd()
}
