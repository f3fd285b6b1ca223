package com.baijiahulian.maodou.utils.notch

import android.os.Build

/**
 * Which kind of notch handling a phone's ROM needs before Android P gave one API for it: the
 * makers whose full-screen notch is opened per window, whose notch the system handles, whose
 * cutout comes as a list of bounds, and the rest.
 */
object NotchRom {
    private val maker: String get() = Build.MANUFACTURER.orEmpty().lowercase()

    fun isFullScreenNotch(): Boolean = maker == "huawei" || maker == "honor"

    fun isSystemNotch(): Boolean = maker == "xiaomi" || maker == "oppo" || maker == "vivo"

    fun isCutoutInfoNotch(): Boolean = maker == "meizu" || maker == "oneplus"

    fun isSpecialNotch(): Boolean = !isFullScreenNotch() && !isSystemNotch() && !isCutoutInfoNotch()
}
