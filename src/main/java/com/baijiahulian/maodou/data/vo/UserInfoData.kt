package com.baijiahulian.maodou.data.vo

/**
 * The user as the profile page refreshes it: the phone number bound to the account and the
 * user's identity.
 */
class UserInfoData(
    val phoneNumber: String = "",
    val identity: Int = 0
)
