package com.ixtavan.ei.common.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.ei.common.utils.XLog

/**
 * Logs the fragments of an activity as they are resumed and paused.
 */
class FragmentCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        XLog.d("FragmentCallbacks", "resumed ${f.javaClass.simpleName}")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        XLog.d("FragmentCallbacks", "paused ${f.javaClass.simpleName}")
    }
}
