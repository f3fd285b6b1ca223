package com.ixtavan.ei.common.http

import java.security.MessageDigest

object SignUtils {

    /**
     * MD5 of the parameters sorted by name and joined as "k=v&k=v"; a null value counts as "".
     */
    fun sign(params: Map<String, String?>): String {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
