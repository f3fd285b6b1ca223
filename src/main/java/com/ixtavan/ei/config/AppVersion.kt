package com.ixtavan.ei.config

import java.io.Serializable

/**
 * An app upgrade offer: the version (name and code), the texts the upgrade dialog shows and where the APK is.
 */
data class AppVersion(
    var versionName: String = "",
    var title: String = "",
    var content: String = "",
    var type: Int = 0,
    var apkUrl: String = "",
    var versionCode: Int = 0,
    // 1 when the asking version is behind the latest
    var needUpdate: Int = 0
) : Serializable
