/*
 * Shows the radio background, sets the shared START_RADIO_FROM_NOTIFICATION flag, then after 300
 * ms opens one of two radio screens through ARouter and finishes itself. The Handler runs on the
 * main thread. onResume removes pending callbacks before posting, and onPause removes them too, so
 * at most one jump is queued and none fires while the screen is paused.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.radio.poem.RadioFragmentOverTimeManager

class RadioTransferActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameLayout = findViewById<FrameLayout>(R.id.rootLayout)
        frameLayout.setBackgroundResource(R.drawable.radio_bg)
        START_RADIO_FROM_NOTIFICATION = true
        XLog.d("RadioTransferActivity", "onDestroy START_RADIO_FROM_NOTIFICATION $START_RADIO_FROM_NOTIFICATION")
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer
    }

    override fun onResume() {
        super.onResume()

        // Clearing first stops a repeated onResume from queuing a second navigation on top of the
        // first.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({

            // When appType is 2, the RadioFragmentOverTimeManager state is cleared and the poem
            // screen opens; any other value opens the plain radio screen.
            if (AuthManager.instance.appType == 2) {
                RadioFragmentOverTimeManager.clear()
                ARouter.getInstance().build("/radio/ui/RadioPoemActivity").navigation(this)
            } else {
                ARouter.getInstance().build("/radio/ui/RadioActivity").navigation(this)
            }
            // Finishing after navigation keeps this screen off the back stack.
            finish()
        }, 300L)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Static flag, also written by RadioTransferPoemActivity; it is only ever set to true
         * here.
         */
        var START_RADIO_FROM_NOTIFICATION = false
    }
}
