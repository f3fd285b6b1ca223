package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A popup that leads somewhere in the app (an ad, an activity): where it was shown from and
 * whether the user tapped it.
 */
class CommonRouteDialogBean : Serializable {
    @SerializedName("showFrom")
    var showFrom: Int = 0

    @SerializedName("isClicked")
    var isClicked: Boolean = false
}
