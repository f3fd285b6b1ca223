/*
 * Answers a page's request to check device permissions. The page's comma-separated type string is
 * mapped to Android permission names, these are requested together through RxPermissions, and one
 * boolean goes back to the page through the callback. Unrecognised tokens add nothing. An absent
 * or empty type, or one yielding no permissions, answers false at once without prompting.
 * needAdaptToSDK33 decides whether the media permissions or the external-storage permissions are
 * requested.
 */
package com.baijiahulian.maodou.common_athena.jsbridge

import android.Manifest
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.baijiahulian.maodou.common_athena.ui.AthenaWebViewActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

@JsBridgeEvent(value = "checkIndicatePrivilege")
class CheckIndicatePrivilegeJsBridgeEvent : IRegisterHandler {

    override fun registerHandler(
        athenaWebViewActivity: AthenaWebViewActivity, jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        val request = parseRequestPermission(athenaWebViewActivity, data)
        // Returning early means requestEachCombined is never called with an empty array; for
        // example type "location" maps to nothing and the page receives false.
        if (request.isEmpty()) {
            callback?.onResult(false)
            return
        }
        // The combined Permission reports granted only when every requested permission is granted,
        // so one denial makes the page receive false.
        RxPermissions(athenaWebViewActivity)
            .requestEachCombined(*request)
            .subscribe(PermissionResultCallback(callback))
    }

    private fun parseRequestPermission(activity: AthenaWebViewActivity, data: Any?): Array<out String> {
        var request = ""
        // Null data or data that is not a JSONObject leaves the request empty, which ends in a
        // false answer.
        if (data != null && data is JSONObject) {
            request = data.optString("type")
        }
        if (request.isNullOrEmpty()) {
            return arrayOf()
        }
        XLog.info("CheckIndicatePrivilegeJsBridge", "check permission: $request")
        // A set, so overlapping tokens such as "album,camera" request READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO once.
        val permissionSet = HashSet<String>()
        // Tokens are compared exactly, without trimming or case folding, so " camera" in "album,
        // camera" matches nothing.
        request.split(",").forEach {
            if ("album" == it) {
                if (needAdaptToSDK33(activity)) {
                    permissionSet.add(Manifest.permission.READ_MEDIA_VIDEO)
                    permissionSet.add(Manifest.permission.READ_MEDIA_IMAGES)
                } else {
                    permissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    permissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            } else if ("camera" == it) {
                if (needAdaptToSDK33(activity)) {
                    permissionSet.add(Manifest.permission.CAMERA)
                    permissionSet.add(Manifest.permission.READ_MEDIA_IMAGES)
                    permissionSet.add(Manifest.permission.READ_MEDIA_VIDEO)
                } else {
                    permissionSet.add(Manifest.permission.CAMERA)
                    permissionSet.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    permissionSet.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            } else if ("microphone" == it) {
                permissionSet.add(Manifest.permission.RECORD_AUDIO)
            }
        }
        return permissionSet.toTypedArray()
    }

    class PermissionResultCallback(private val callback: JSBridgeWebView.WVJBResponseCallback<Any>?) :
        Consumer<Permission> {
        override fun accept(permission: Permission) {
            notifyResult(permission)
        }

        /**
         * Maps the single combined result to true or false for the page; a null callback drops the
         * answer.
         */
        fun notifyResult(permission: Permission) {
            if (permission.granted) {
                callback?.onResult(true)
            } else {
                callback?.onResult(false)
            }
        }
    }
}
