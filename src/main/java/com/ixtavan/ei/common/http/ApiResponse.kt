package com.ixtavan.ei.common.http

/**
 * The backend's envelope under the name the course API uses.
 */
typealias ApiResponse<T> = HttpResponse<T>
