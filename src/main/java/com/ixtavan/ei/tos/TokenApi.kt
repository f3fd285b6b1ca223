package com.ixtavan.ei.tos

/**
 * getToken suspends, so it must be called from a coroutine.
 */
interface TokenApi {
    @an.c.f_2(a = "/api/feihua/v2/volc/tos/token")
    suspend fun getToken(): TOSToken
}
