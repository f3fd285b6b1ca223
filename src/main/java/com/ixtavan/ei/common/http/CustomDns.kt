/*
 * Resolves each host name for OkHttp through the system resolver, unchanged.
 */
package com.ixtavan.ei.common.http

import okhttp3.Dns
import java.net.InetAddress

class CustomDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)
}
