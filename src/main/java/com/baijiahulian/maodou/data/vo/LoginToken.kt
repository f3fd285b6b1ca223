package com.baijiahulian.maodou.data.vo

/**
 * The one-click login result the SDK hands over (its JSON), holding the carrier token.
 */
class LoginToken(
    val token: String = ""
)
