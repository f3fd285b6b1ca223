/*
 * Every setter stores the value and then calls save(), so each assignment persists at once.
 * Changing a field inside userInfo or wxTokenModel does not run a setter; only assigning a new
 * object does. token has no storage of its own and reads userInfo.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.storage.BaseModel

class AuthModel : BaseModel() {

    var appType: Int = 0
        set(value) {
            field = value
            save()
        }

    var hostApi: String = ""
        set(value) {
            field = value
            save()
        }

    var isShowLevel: Int = 0
        set(value) {
            field = value
            save()
        }

    var userInfo: UserInfo? = null
        set(value) {
            field = value
            save()
        }

    var userEvaluationCriteria: Int = 13
        set(value) {
            field = value
            save()
        }

    var phoneNumber: String = ""
        set(value) {
            field = value
            save()
        }

    var wxTokenModel: WXTokenModel? = null
        set(value) {
            field = value
            save()
        }

    var deviceId: String? = null
        set(value) {
            field = value
            save()
        }

    var hasUnZipBubble: Int = 0
        set(value) {
            field = value
            save()
        }

    val token: String?
        get() = userInfo?.token

    /**
     * Drops the signed-in user; the device id stays.
     */
    fun clean() {
        // These four assignments go through their setters, so clean saves four times.
        userInfo = null
        wxTokenModel = null
        phoneNumber = ""
        userEvaluationCriteria = 13
    }
}
