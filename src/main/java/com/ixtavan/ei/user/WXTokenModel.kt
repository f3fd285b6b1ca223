package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** WeChat's OAuth access token for a user, as /sns/oauth2/access_token answers it. */
data class WXTokenModel(
    @SerializedName("access_token")
    var accessToken: String = "",
    @SerializedName("openid")
    var openId: String = ""
) : Serializable
