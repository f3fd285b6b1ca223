package com.ixtavan.ei.user

import java.io.Serializable

data class WXTokenModel(
    var accessToken: String = "",
    var openId: String = ""
) : Serializable
