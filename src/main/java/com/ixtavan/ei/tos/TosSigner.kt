/*
 * sign returns the headers to put on a TOS request, including Authorization. Its output depends
 * only on its arguments and now. payloadHash is the hex SHA-256 of the body, and hashFile computes
 * that value for a file. The signer keeps no state, so the shared companion instance can be used
 * by every caller.
 */
package com.ixtavan.ei.tos

import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs TOS requests with TOS4-HMAC-SHA256: a canonical request over the signed headers, hashed
 * into a string to sign, keyed by a key derived from the secret, the date, the region and "tos".
 */
class TosSigner {

    fun sign(
        method: String, host: String, path: String, query: String, payloadHash: String,
        credentials: TOSCredentials, region: String, now: Date = Date()
    ): Map<String, String> {
        // Formatted in UTC, so the date is the first eight characters (yyyyMMdd).
        val dateTime = format("yyyyMMdd'T'HHmmss'Z'", now)
        val date = dateTime.substring(0, 8)
        // A sorted map keeps the keys in lexical order. Both the canonical header block and
        // SignedHeaders need that order:
        // host;x-tos-content-sha256;x-tos-date;x-tos-security-token.
        val headers = sortedMapOf(
            "host" to host,
            "x-tos-content-sha256" to payloadHash,
            "x-tos-date" to dateTime,
            "x-tos-security-token" to credentials.sessionToken
        )
        val signedHeaders = headers.keys.joinToString(";")
        val canonicalRequest = listOf(
            method, path, query,
            headers.entries.joinToString("") { "${it.key}:${it.value.trim()}\n" },
            signedHeaders, payloadHash
        ).joinToString("\n")
        val scope = "$date/$region/tos/request"
        val stringToSign = "TOS4-HMAC-SHA256\n$dateTime\n$scope\n${hex(sha256(canonicalRequest.toByteArray()))}"
        var key = credentials.secretAccessKey.toByteArray()
        // Four HMAC rounds: the secret keys the date, that result keys the region, then "tos",
        // then "request". The final key signs stringToSign.
        listOf(date, region, "tos", "request").forEach { key = hmac(key, it) }
        val signature = hex(hmac(key, stringToSign))
        return mapOf(
            "Host" to host,
            "X-Tos-Content-Sha256" to payloadHash,
            "X-Tos-Date" to dateTime,
            "X-Tos-Security-Token" to credentials.sessionToken,
            "Authorization" to "TOS4-HMAC-SHA256 Credential=${credentials.accessKeyId}/$scope, " +
                    "SignedHeaders=$signedHeaders, Signature=$signature"
        )
    }

    /**
     * Reads 8 KB at a time, so a large file is never held in memory whole.
     */
    fun hashFile(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return hex(digest.digest())
    }

    /**
     * A new formatter is made on each call, so no instance is shared between threads. Locale.US
     * keeps the digits ASCII.
     */
    private fun format(pattern: String, date: Date) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes)

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(data.toByteArray())

    /**
     * Two lowercase hex digits per byte, so a 32-byte SHA-256 becomes 64 characters.
     */
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    companion object {
        val signer = TosSigner()
    }
}
