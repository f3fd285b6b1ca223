package com.ixtavan.ei.common.http

/**
 * The backend's envelope: code "0" is success, msg the message, data the payload and w a
 * popup to show, which ApiTransformer posts as an ApiEvent (a CommonPopWindowEvent).
 */
open class HttpResponse<T> {
    var code: String = ""
    var msg: String = ""
    @Suppress("UNCHECKED_CAST")
    var data: T = null as T
    var w: CommonPopWindow? = null
}
