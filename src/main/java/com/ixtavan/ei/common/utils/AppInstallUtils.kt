/*
 * Checks whether a package is installed by fetching the full installed-package list from
 * PackageManager and comparing each package name exactly.
 */
package com.ixtavan.ei.common.utils

import android.content.Context
import android.text.TextUtils

object AppInstallUtils {
    fun isAppInstalled(context: Context, pkgName: String): Boolean {
        // An empty name returns false before the package list is fetched.
        if (TextUtils.isEmpty(pkgName)){
            return false
        }
        val packageInfoList = context.packageManager.getInstalledPackages(0)
        if (packageInfoList != null) {
            for (i in packageInfoList.indices) {
                val pName = packageInfoList[i].packageName
                if (pkgName == pName) {
                    return true
                }
            }
        }
        return false
    }
}
