/*
 * Lets React Native report a course-level switch. Both overloads log and post the same
 * CommonBusEvent(1) on the default EventBus.
 */
package com.baijiahulian.maodou.rnlib.module

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.event_bus.CommonBusEvent
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.greenrobot.eventbus.EventBus

class LevelDelegate {
    companion object {}

    /**
     * 切换级别
     * @param objectP [{"courseLevel":1}]
     */
    @ReactMethod
    fun switchToCourseLevel(objectP: ReadableMap) {
        XLog.log("LevelDelegate", "switchToCourseLevel is called objectP:$objectP")
        // The level read here is only logged; the posted event carries the fixed code 1 and no
        // level value.
        objectP.getInt("courseLevel")?.let {
            XLog.log("LevelDelegate", "courseLevel:$it")
            XLog.log("LevelDelegate", "级别切换成功")
            EventBus.getDefault().post(CommonBusEvent(1))
        }
    }

    /**
     * 切换级别
     */
    @ReactMethod
    fun switchToCourseLevel() {
        // Behaves like the map overload minus the level logging.
        XLog.log("LevelDelegate", "级别切换成功")
        EventBus.getDefault().post(CommonBusEvent(1))
    }
}
