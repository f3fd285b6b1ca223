package com.baijiahulian.maodou.common

/**
 * What the app knows about this process's start: the first home load of a launch is the first one.
 */
object AppLaunchState {
    var isFirstLaunch: Boolean = true
}
