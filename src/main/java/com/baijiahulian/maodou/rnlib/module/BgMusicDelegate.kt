/*
 * Maps a React Native call's boolean state flag onto the shared background-music state held by the
 * BgmStateManager singleton.
 */
package com.baijiahulian.maodou.rnlib.module

import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.config.BgmStateManager
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class BgMusicDelegate {
    /**
     * 修改背景音乐状态  RN方法
     * @param objectP state [false:关闭 true:开启]   boolean
     */
    @ReactMethod
    fun changeBgmState(objectP: ReadableMap?, context: BaseActivity?) {
        // Only an explicit true selects 1; false or a null map both fall through to 2.
        if (objectP?.getBoolean("state") == true) {
            BgmStateManager.instance.bgmState = 1
        } else {
            BgmStateManager.instance.bgmState = 2
        }
    }
}
