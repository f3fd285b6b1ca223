package com.baijiahulian.maodou.rnlib.module

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

/** What the RN memory page asks of the native side. */
interface IRNMemoryInterface {
    fun startChallenge(objectP: ReadableMap)

    fun startDownloadMemoryBundle(array: ReadableArray, callback: Callback)

    fun onBack()
}
