package com.baijiahulian.maodou.data.vo

/**
 * The phone number a one-click bind attached to the account.
 */
class BindPhoneVo(
    val mobile: String = ""
)
