/*
 * Shows a splash ad overlay that closes itself after a five-second countdown or earlier when the
 * countdown area is tapped. Once the view exists, initView hides the close button and wires the
 * tap, then startTimer runs the countdown. Both exits set action to 1 before dismissing.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.lib.log.Logger
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView
import kotlinx.coroutines.delay

class SplashADDialogFragment : RouteDialogFragment<BaseViewModel>() {

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.splash_ad_layout, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        startTimer()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.closeImgBtn).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.countDownLayout).setOnClickListenerWithoutEffect {
            // Gives a tap the same action value as an expired countdown, so skipping ends the
            // dialog the same way a timeout does.
            action = 1
            dismiss()
        }
    }

    // Counts down from 5 seconds, then closes the dialog
    private fun startTimer() {
        // launchWhenResumed suspends this block while the fragment is not resumed, so the
        // countdown pauses rather than running in the background.
        lifecycleScope.launchWhenResumed {
            var countdownTime = 5
            while (countdownTime > 0) {
                // Decrementing before display makes the label read 4, 3, 2, 1, 0, with each value
                // held one second, so the dialog closes five seconds after resuming.
                countdownTime--
                requireView().findViewById<FontTextView>(R.id.countDownTime).text = countdownTime.toString()
                delay(1000)
            }
            action = 1
            dismiss()
        }
    }

    override fun doActionJudgeVerify() {
        Logger.debug("BaseDialogFragment: doActionJudgeVerify")
        dismiss()
    }

    override fun clickImgCanGo(): Boolean {
        return false
    }


}
