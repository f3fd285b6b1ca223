/*
 * Behaves like RadioTransferActivity: it sets the radio background, sets that class's shared
 * START_RADIO_FROM_NOTIFICATION flag, and after 300 ms opens the poem or the plain radio screen by
 * appType, then finishes. Pending callbacks are removed only in onPause. Leaving the screen before
 * 300 ms pass cancels the jump, and the next onResume starts a fresh 300 ms delay.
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

class RadioTransferPoemActivity : BaseActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val frameLayout = findViewById<FrameLayout>(R.id.rootLayout)
        frameLayout.setBackgroundResource(R.drawable.radio_bg)
        // This writes the flag held in RadioTransferActivity's companion, so both transfer screens
        // set one shared value.
        RadioTransferActivity.START_RADIO_FROM_NOTIFICATION = true
        XLog.d(
            "RadioTransferActivity",
            "onDestroy START_RADIO_FROM_NOTIFICATION ${RadioTransferActivity.START_RADIO_FROM_NOTIFICATION}"
        )
    }

    override fun getLayout(): Int {
        return R.layout.activity_transfer
    }

    override fun onResume() {
        super.onResume()
        // The delay counts from each onResume; 300 is in milliseconds.
        handler.postDelayed(
            Runnable {
                if (AuthManager.instance.appType == 2) {
                    // For appType 2 the overtime manager is cleared before the poem screen opens.
                    RadioFragmentOverTimeManager.clear()
                    ARouter.getInstance().build("/radio/ui/RadioPoemActivity")
                        .navigation(this)
                } else {
                    ARouter.getInstance().build("/radio/ui/RadioActivity")
                        .navigation(this)
                }
                // Finishing removes the transfer screen once the target is launched.
                finish()
            }, 300
        )
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacksAndMessages(null)
    }

}
