package com.ixtavan.ei.user

/**
 * The profile as saved: the user, and the extra switches (extInfo "isShow" turns the training
 * camp on).
 */
data class UserEditResponseData(
    var userInfo: UserInfo = UserInfo(),
    var extInfo: Map<String, Any>? = null
)
