/*
 * Key id, secret and session token that TosSigner signs with.
 */
package com.ixtavan.ei.tos

class TOSCredentials(
    val accessKeyId: String,
    val secretAccessKey: String,
    val sessionToken: String
)
