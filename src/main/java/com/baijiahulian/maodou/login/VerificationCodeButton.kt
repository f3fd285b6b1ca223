package com.baijiahulian.maodou.login

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The "get code" button of the phone pages: once a code was sent it counts 60 seconds down, off,
 * and then offers to send another.
 */
class VerificationCodeButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : FontTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null

    fun startCountdown() {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(60_000L, 1_000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = context.getString(R.string.verification_code_countdown, (millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                isEnabled = true
                text = context.getString(R.string.get_verification_code)
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }
}
