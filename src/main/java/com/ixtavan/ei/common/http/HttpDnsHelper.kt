package com.ixtavan.ei.common.http

/**
 * Whether names are resolved through HTTPDNS; off unless switched on.
 */
object HttpDnsHelper {
    @Volatile
    var enabled = false

    fun isEnabled(): Boolean = enabled
}
