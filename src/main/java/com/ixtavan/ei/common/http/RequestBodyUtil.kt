package com.ixtavan.ei.common.http

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Turns form values into multipart parts for a @PartMap, keeping the map's order.
 */
object RequestBodyUtil {
    fun toRequestBodies(params: Map<String, String>): Map<String, RequestBody> =
        params.mapValuesTo(LinkedHashMap()) { RequestBody.create(MediaType.parse("text/plain"), it.value) }
}
