package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.HttpResponse

/**
 * A login answer in the backend's envelope; the screens read code and msg themselves.
 */
class LoginResponse : HttpResponse<LoginInfo>()
