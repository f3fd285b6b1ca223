/*
 * Releases references that InputMethodManager keeps to an activity's views. It checks four named
 * internal view fields, reads each one by reflection, and sets it to null when the stored view
 * shares the activity's root view. This lets the activity be collected once it is gone.
 */
package com.ixtavan.ei.common.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixtavan.ei.common.config.AppConfig

class LeakUtil {
    companion object {
        fun fixSoftInputLeaks(activity: Activity?) {
            if (activity == null) return
            val imm = AppConfig.instance.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val leakViewFields = arrayOf("mLastSrvView", "mCurRootView", "mServedView", "mNextServedView")

            for (leakViewField in leakViewFields) {
                // Each field has its own try block, so a field that is missing or inaccessible on
                // this platform skips only that field and the loop goes on.
                try {
                    val leakViewObj = InputMethodManager::class.java.getDeclaredField(leakViewField)
                    if (leakViewObj == null) continue
                    if (!leakViewObj.isAccessible) {
                        leakViewObj.isAccessible = true
                    }
                    val obj = leakViewObj.get(imm)
                    if (obj !is View) continue
                    val leakView = obj as View
                    // Only views from this activity's window are cleared; views that belong to
                    // other windows are left in place.
                    if (leakView.rootView == activity.window.decorView.rootView) {
                        XLog.debug("leakUtil", "leakViewField ${leakViewObj.name}")
                        leakViewObj.set(imm, null)
                    }
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

            }
        }
    }
}
