/*
 * Retrofit interface that fetches a TOSToken from the token endpoint through a suspending GET
 * call.
 */
package com.ixtavan.ei.tos

import retrofit2.http.GET

interface TokenApi {
    @GET("/api/feihua/v2/volc/tos/token")
    suspend fun getToken(): TOSToken
}
