/*
 * Holds two flags on a lazily created single instance, recording whether the share card screen was
 * entered and whether it has since closed.
 */
package com.baijiahulian.maodou.home2

class SharePomCardActivityManager private constructor() {


    //用来标记是否进入分享卡的界面
    var isShareActivity = false

    //分享卡界面是否已经关闭
    var isShareActivityFinish = false


    companion object {
        private val instance = lazy { SharePomCardActivityManager() }
        fun getInstance(): SharePomCardActivityManager {
            return instance.value
        }
    }


}
