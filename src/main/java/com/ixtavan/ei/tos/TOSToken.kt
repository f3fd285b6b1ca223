package com.ixtavan.ei.tos

/**
 * Temporary TOS credentials as the token endpoint returns them; code "200" is success.
 */
data class TOSToken(
    val code: String = "",
    val accessKeyId: String = "",
    val secretAccessKey: String = "",
    val sessionToken: String = ""
)
