/*
 * Preconfigures a request builder with form content type and auth headers.
 */
package com.baijiahulian.maodou.poet.sse

import com.ixtavan.ei.user.AuthManager
import okhttp3.Request

class SseRequestBuilder : Request.Builder() {
    init {
        addHeader("Content-Type", "application/x-www-form-urlencoded")
        // The token is read once at construction, so later token changes do not affect this
        // builder.
        addHeader("utoken", AuthManager.instance.token)
        addHeader("Authorization", "mpweb")
    }
}
