package com.ixtavan.ei.user

import java.io.Serializable

/**
 * The logged-in user as the backend returns it.
 */
data class UserInfo(
    var uid: String = "",
    var userId: String = "",
    var token: String = "",
    var nickName: String? = "",
    var avatar: String? = "",
    var grade: Int = 0,
    var sex: Int = 0,
    var age: Int = 0,
    var userRole: Int = 0,
    var userType: Int = 0,
    var contentType: Int = 0,
    var whetherPhone: Int = 0,
    var firstLogin: Int = 0,
    var extInfo: Map<String, Any>? = null,
    var wxTokenModel: WXTokenModel? = null,
    var stagyInfo: StagyInfo? = null,
    var phone: String? = "",
    var account: String? = "",
    var userTag: String = "",
    var ownerId: String = "",
    var memberInfo: MemberInfo? = null
) : Serializable {
    /** A visitor account (userType 1) has no phone or profile of its own yet. */
    val isVisitor: Boolean
        get() = userType == 1
}

data class StagyInfo(
    var firstLogin: Int = 1,
    var stagy: String = ""
) : Serializable
