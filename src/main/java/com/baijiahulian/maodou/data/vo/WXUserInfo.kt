package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The WeChat user a WeChat login signs in with.
 */
class WXUserInfo(
    @SerializedName("openid")
    val openId: String = "",
    @SerializedName("unionid")
    val unionId: String = "",
    @SerializedName("nickname")
    val nickName: String = "",
    @SerializedName("sex")
    val sex: Int = 0,
    @SerializedName("country")
    val country: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("language")
    val language: String = "",
    @SerializedName("headimgurl")
    val headImgUrl: String = ""
)
