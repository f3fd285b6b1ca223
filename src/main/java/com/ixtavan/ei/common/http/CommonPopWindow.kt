package com.ixtavan.ei.common.http

import java.io.Serializable

/**
 * A popup the backend asks the app to show: a picture or media with a button that opens a route.
 */
open class CommonPopWindow(
    var url: String? = null,
    var imgUrl: String? = null,
    var route: String? = null,
    var mediaType: Int = 0,
    var mediaUrl: String? = null,
    var voiceUrl: String? = null,
    var buttonText: String? = null,
    var closeButton: Int = 0,
    var orientation: Int = 0,
    var entranceMode: Int = 0,
    var showParentVerify: Int = 0,
    var img: String? = null,
    var video: String? = null,
    var lottie: String? = null,
    var image: String? = null,
    // how the popup's route is opened (the route dialog reads it)
    var to: Int = 0
) : Serializable {
    override fun toString(): String {
        return "CommonPopWindow(url=$url, imgUrl=$imgUrl, route=$route, mediaType=$mediaType)"
    }
}
