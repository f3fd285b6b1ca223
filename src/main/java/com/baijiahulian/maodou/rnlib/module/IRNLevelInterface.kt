package com.baijiahulian.maodou.rnlib.module

import com.facebook.react.bridge.ReadableMap

/** What the RN level page asks of the native side. */
interface IRNLevelInterface {
    fun switchToCourseLevel(objectP: ReadableMap)

    fun switchToCourseLevel()
}
