package com.ixtavan.ei.common.http

/** The popup of an answer's envelope, as ApiTransformer posts it: the screens take it as CommonPopWindowEvent. */
typealias ApiEvent = CommonPopWindowEvent
