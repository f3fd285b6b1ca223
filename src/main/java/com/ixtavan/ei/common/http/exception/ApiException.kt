/*
 * Unchecked exception carrying the backend's string code alongside its message.
 */
package com.ixtavan.ei.common.http.exception

class ApiException(val code: String, msg: String) : RuntimeException(msg)
