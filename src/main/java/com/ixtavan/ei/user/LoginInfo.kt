package com.ixtavan.ei.user

import java.io.Serializable

/**
 * What a login answers: the user with the session token, the app type (2 = the poem app), the API
 * host that serves the user, and whether the level pages are shown (1).
 */
data class LoginInfo(
    var userInfo: UserInfo = UserInfo(),
    var token: String? = null,
    var appType: Int? = null,
    var apiUrl: String? = null,
    var showLevel: Int? = null
) : Serializable
