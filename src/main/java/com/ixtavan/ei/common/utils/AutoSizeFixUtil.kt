/*
 * Empties the static density cache inside AutoSizeCompat by reflection, logging each cached entry
 * first. It then recomputes density for the given resources against a 375 height design base. Any
 * reflection, cast or conversion failure is caught and only logged.
 */
package com.ixtavan.ei.common.utils

import android.content.res.Resources
import android.util.SparseArray

import java.lang.reflect.Modifier

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.DisplayMetricsInfo

object AutoSizeFixUtil {
    const val TAG = "AutoSizeFixUtil"

    fun cleanAutoSizeCache(res: Resources) {
        XLog.debug(TAG, "cleanAutoSizeCache ")
        try {
            val field = AutoSizeCompat::class.java.getDeclaredField("mCache")
            // The field is read with a null receiver, so it is touched only when it is static.
            if(field != null && Modifier.isStatic(field.modifiers)){
                field.isAccessible = true
                val sparseArray = field.get(null) as SparseArray<DisplayMetricsInfo>
                val size = sparseArray.size()
                if (size > 0){
                    for (i in 0 until size){
                        val key = sparseArray.keyAt(i)
                        val value = sparseArray.valueAt(i)
                        XLog.debug(TAG, "CACHE $key $value")
                    }
                }
                sparseArray.clear()
                XLog.debug(TAG, "清除所有CACHE ")
            }
            // This runs even when the field is not static, so density is recomputed whether or not
            // the cache was cleared.
            AutoSizeCompat.autoConvertDensityBaseOnHeight(res, 375f)
        } catch (e : Exception){
            XLog.debug(TAG, "获取缓存失败 ${e.message}")
        }
    }
}
