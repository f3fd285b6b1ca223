package com.ixtavan.ei.user

import java.io.Serializable

/**
 * The user's membership: memberType 2 is a lifelong member, who has nothing left to buy.
 */
data class MemberInfo(
    var memberType: Int = 0
) : Serializable
