package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.CommonPopWindow
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A popup that leads somewhere in the app (an ad, an activity): what it shows (picture, video,
 * voice, button), where its button goes (route or url), whether it can be closed and asks the
 * parent first, where it was shown from and whether the user tapped it.
 */
class CommonRouteDialogBean : Serializable {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("imgUrl")
    var imgUrl: String? = null

    @SerializedName("route")
    var route: String? = null

    @SerializedName("mediaType")
    var mediaType: Int = 0

    @SerializedName("videoUrl")
    var videoUrl: String? = null

    @SerializedName("voiceUrl")
    var voiceUrl: String? = null

    @SerializedName("buttonText")
    var buttonText: String? = null

    @SerializedName("closeButton")
    var closeButton: Int = 1

    @SerializedName("entranceMode")
    var entranceMode: String? = null

    @SerializedName("showParentVerify")
    var showParentVerify: Int = 0

    @SerializedName("showFrom")
    var showFrom: Int = 0

    @SerializedName("isClicked")
    var isClicked: Boolean = false

    /** Makes the dialog bean of a popup the backend sent. */
    object CONVERTER {
        fun convert(pop: CommonPopWindow): CommonRouteDialogBean = CommonRouteDialogBean().apply {
            url = pop.url
            imgUrl = pop.imgUrl
            route = pop.route
            mediaType = pop.mediaType
            videoUrl = pop.mediaUrl
            voiceUrl = pop.voiceUrl
            buttonText = pop.buttonText
            closeButton = pop.closeButton
            entranceMode = pop.entranceMode.toString()
            showParentVerify = pop.showParentVerify
        }
    }
}
