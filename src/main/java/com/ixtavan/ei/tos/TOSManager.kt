/*
 * Uploads local files to object storage with signed PUT requests, using temporary credentials
 * fetched from a token service and cached in memory. uploadFile starts a background coroutine that
 * calls putObject, which checks the file, picks a content type, hashes the file and hands off to
 * put. put gets credentials through ensureToken, signs the headers and runs the blocking call on
 * the IO dispatcher. The cached credentials and their expiry are shared by all callers, and a
 * mutex lets only one refresh run at a time.
 */
package com.ixtavan.ei.tos

import android.os.SystemClock
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object TOSManager {

    private const val TAG = "TOSManager"
    private const val DEFAULT_CONTENT_TYPE = "application/octet-stream"

    private val EMPTY_BODY = byteArrayOf()
    private val httpClient: OkHttpClient by lazy { createHttpClient() }
    private val tokenApi: TokenApi by lazy { createTokenApi() }

    private val tokenMutex = Mutex()
    @Volatile
    private var cachedToken: TOSCredentials? = null
    @Volatile
    private var tokenExpireAt = 0L

    private fun encodeObjectKey(key: String): String {
        // Splits on '/' so each segment is encoded on its own and the separators stay literal; the
        // result starts with a slash, and put appends it to the base URL.
        return "/" + encodePathSegments(key.split('/'), false)
    }

    private fun guessContentType(fileName: String): String {
        // Falls back to the octet-stream type when the name's extension is not recognised, for
        // example a file with no extension.
        return URLConnection.guessContentTypeFromName(fileName) ?: DEFAULT_CONTENT_TYPE
    }

    // The token is treated as expired five minutes before its real expiry.
    private fun isTokenValid(): Boolean {
        return SystemClock.elapsedRealtime() < tokenExpireAt - 5 * 60 * 1000L
    }

    private suspend fun ensureToken(): TOSCredentials? {
        // Checks without the lock first; the @Volatile fields make a refresh by another coroutine
        // visible here.
        val cached = cachedToken
        if (cached != null && isTokenValid()) {
            return cached
        }

        return tokenMutex.withLock {
            // Checks again under the lock, so coroutines that waited behind a refresh reuse its
            // result instead of fetching again.
            val afterLock = cachedToken
            if (afterLock != null && isTokenValid()) {
                afterLock
            } else {
                fetchToken()
            }
        }
    }

    private suspend fun requireCredentials(): TOSCredentials {
        return ensureToken() ?: throw IOException("TOS credentials unavailable")
    }

    private suspend fun fetchToken(): TOSCredentials? {
        val token = tokenApi.getToken()
        // Only a code of exactly "200" counts as success; any other code or a null reply clears
        // the cache, so the next call fetches again.
        return if (token != null && token.code == "200") {
            TOSCredentials(
                token.accessKeyId,
                token.secretAccessKey,
                token.sessionToken
            ).also {
                cachedToken = it
                // Expiry is set locally to one hour from now on the monotonic clock, not read from
                // the reply; with the five-minute margin a token is reused for 55 minutes.
                tokenExpireAt = SystemClock.elapsedRealtime() + 60 * 60 * 1000L
            }
        } else {
            cachedToken = null
            null
        }
    }

    private suspend fun execute(request: Request): Response = withContext(Dispatchers.IO) {
        httpClient.newCall(request).execute()
    }

    private suspend fun put(key: String, payloadHash: String, body: RequestBody) {
        val credentials = requireCredentials()
        val host = tosHost()
        val path = encodeObjectKey(key)
        // The signature covers the method, host, encoded path, an empty query and the precomputed
        // hash, so this path must match the one appended to the URL.
        val signedHeaders = TosSigner.signer.sign(
            "PUT", host, path, "", payloadHash, credentials, "cn-beijing"
        )
        execute(
            Request.Builder()
                .url(tosUrl() + path)
                .put(body)
                .apply {
                    signedHeaders.forEach { (name, value) ->
                        header(name, value)
                    }
                }
                .build()
        ).use { response ->
            if (!response.isSuccessful) {
                // Any status outside 200 to 299 ends here; use closes the response whether or not
                // this throws.
                throw IOException("TOS upload failed for $key")
            }
        }
    }

    suspend fun putObject(
        key: String,
        file: File,
        contentType: String? = null
    ) {
        // Rejects missing paths and directories before any token or network work.
        if (!file.isFile) {
            throw IOException("TOS upload source not found: ${file.path}")
        }
        val finalContentType = contentType ?: guessContentType(file.name)
        Log.d(TAG, "type: $finalContentType")
        // The file is read here for the hash and read again when the body is sent, so it must not
        // change in between.
        val payloadHash = TosSigner.signer.hashFile(file)
        val body = RequestBody.create(MediaType.parse(finalContentType), file)
        put(key, payloadHash, body)
    }

    fun uploadFile(key: String, file: File, callback: UploadCallback) {
        // The callback runs on an IO worker thread, not on the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                putObject(key, file)
                callback.onSuccess(key)
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
    }
}
