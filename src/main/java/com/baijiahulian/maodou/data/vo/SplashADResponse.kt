package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The splash ad for a guest and for a logged-in user; null when there is none.
 */
class SplashADResponse(
    @SerializedName("guestAd")
    val guestAd: CommonRouteDialogBean? = null,
    @SerializedName("userAd")
    val userAd: CommonRouteDialogBean? = null
)
