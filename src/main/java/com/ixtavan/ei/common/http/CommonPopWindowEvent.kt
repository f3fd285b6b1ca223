package com.ixtavan.ei.common.http

/**
 * Posted when the backend asks for a popup: the screens that show popups take it from here.
 */
class CommonPopWindowEvent(
    var popWindow: CommonPopWindow? = null,
    var id: String? = null,
    var isPlay: Boolean = false,
    var result: String? = null
)
