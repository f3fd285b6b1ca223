/*
 * Answers device and channel yes/no questions, reading the Walle channel of
 * MainApplication.instance or Build.MANUFACTURER afresh on every call.
 */
package com.baijiahulian.maodou.utils

import android.os.Build
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.MainApplication
import com.meituan.android.walle.WalleChannelReader

class DeviceUtils {
    companion object {

        /**
         * Logs the channel only; the result is true whatever the channel is.
         */
        fun needReport(): Boolean {
            XLog.debug("DeviceUtils", "WalleChannelReader.getChannel(MainApplication.instance)  " + WalleChannelReader.getChannel(MainApplication.instance))
            return true
        }


        fun canShowLottieAnim(): Boolean {
            return WalleChannelReader.getChannel(MainApplication.instance) == "huawei"
        }

        fun needRequestPermission(): Boolean {
            // Case-sensitive search: a manufacturer of "Samsung" contains no "samsung", so this
            // returns true.
            return !"samsung".toRegex().containsMatchIn(Build.MANUFACTURER)
        }

        // 小米手机：进课前不申请权限
        fun isXiaomi(): Boolean {
            return "xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)
        }


    }


}
