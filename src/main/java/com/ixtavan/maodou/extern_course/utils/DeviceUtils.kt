/*
 * Reports, with a constant, that permission requests are always needed.
 */
package com.ixtavan.maodou.extern_course.utils

/**
 * 设备相关工具类
 *
 */
class DeviceUtils {

    companion object {

        fun needRequestPermission() = true
    }
}
