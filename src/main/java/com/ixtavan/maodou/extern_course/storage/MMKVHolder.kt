package com.ixtavan.maodou.extern_course.storage

import com.tencent.mmkv.MMKV

/**
 * The store the course code keeps its settings in (MMKV must be initialized first, as the
 * application does at start).
 */
object MMKVHolder {
    val instance: MMKV
        get() = MMKV.defaultMMKV()

    fun getMMKV(): MMKV = instance
}
