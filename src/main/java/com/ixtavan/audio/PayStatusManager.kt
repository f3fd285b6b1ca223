package com.ixtavan.audio

/**
 * Where the user's last payment stands, kept for this process: the product page was opened from
 * the local pay page, native pay was started from it, or a payment succeeded. -1 until one is set.
 */
object PayStatusManager {
    private const val LOCAL_PAGE = 1
    private const val NATIVE_PAY = 2
    private const val PAY_SUCCESS = 3

    private var payStatus = -1

    fun localPageStatus(): Int = LOCAL_PAGE

    fun nativePayStatus(): Int = NATIVE_PAY

    fun paySuccessStatus(): Int = PAY_SUCCESS

    fun getPayStatus(): Int = payStatus

    fun setPayStatus(status: Int) {
        payStatus = status
    }
}
