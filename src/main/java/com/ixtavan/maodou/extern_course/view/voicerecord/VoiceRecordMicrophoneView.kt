/*
 * A FrameLayout that inflates the microphone layout and runs at most one CountDownTimer for the
 * current recording. startRecording cancels any earlier timer, shows the wave and a progress bar
 * set to the full length in milliseconds, then lowers the bar every 100 ms while onTick reports
 * the whole seconds left to the count-down listener. Both the timer's onFinish and an allowed tap
 * on the icon lead to finishCountDown, the only place countDownOver is sent. showWait, resetState
 * and cancelCountDown stop the timer without sending it, and showAllMute reports
 * STATUS_ALL_SILENCE to the record-state listener.
 */
package com.ixtavan.maodou.extern_course.view.voicerecord

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.baijiahulian.maodou.widget.CountDownProgressBar
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The microphone of a voice question: it waits, then records for a number of seconds, showing a
 * wave and the time left. With canManualOver a tap on the microphone ends the recording early.
 * The end of the time is reported to the count-down listener.
 */
class VoiceRecordMicrophoneView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val voiceMicIcon: AppCompatImageView
    val waveLottieView: LottieAnimationView
    val countDownProgressView: CountDownProgressBar
    private val muteText: FontTextView

    /**
     * Seconds; overwritten by initData and startRecording.
     */
    private var countDownTime = 8
    private var canManualOver = true
    /**
     * Non-null only while a recording runs; the icon's click handler relies on this to ignore taps
     * once the recording has ended or been cancelled.
     */
    private var timer: CountDownTimer? = null
    private var countDownListener: VoiceRecordView.OnCountDownListener? = null
    private var recordStateListener: OnRecordStateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_microphone, this)
        voiceMicIcon = findViewById(R.id.voiceMicIcon)
        waveLottieView = findViewById(R.id.waveLottieView)
        countDownProgressView = findViewById(R.id.countDownProgressView)
        muteText = findViewById(R.id.voiceMuteText)
        voiceMicIcon.setOnClickListener {
            // only a running recording that may be ended by hand ends here
            if (timer != null && canManualOver) {
                finishCountDown()
            }
        }
        visibility = View.GONE
    }

    fun initData(countDownTime: Int, canManualOver: Boolean) {
        this.countDownTime = countDownTime
        this.canManualOver = canManualOver
    }

    fun showWait() {
        cancelCountDown()
        muteText.visibility = View.GONE
        waveLottieView.cancelAnimation()
        waveLottieView.visibility = View.INVISIBLE
        countDownProgressView.visibility = View.INVISIBLE
    }

    fun startRecording(during: Int, canManualOver: Boolean) {
        XLog.debug(VoiceRecordView.TAG, "startRecording $during")
        cancelCountDown()
        countDownTime = during
        this.canManualOver = canManualOver
        muteText.visibility = View.GONE
        waveLottieView.visibility = View.VISIBLE
        waveLottieView.playAnimation()
        countDownProgressView.visibility = View.VISIBLE
        // Max and progress are in milliseconds to match millisUntilFinished: during 8 gives 8000,
        // so the bar starts full and empties as ticks arrive.
        countDownProgressView.max = during * 1000
        countDownProgressView.progress = during * 1000
        timer = object : CountDownTimer(during * 1000L, 100L) {
            override fun onTick(millisUntilFinished: Long) {
                countDownProgressView.progress = millisUntilFinished.toInt()
                // Rounds up to whole seconds, so the listener sees 1 until the time is really
                // over: 7001 ms gives (7001 + 999) / 1000 = 8, and 7000 ms gives 7.
                countDownListener?.countDownTime(((millisUntilFinished + 999) / 1000).toInt())
            }

            override fun onFinish() {
                finishCountDown()
            }
        }.start()
    }

    private fun finishCountDown() {
        // Cancelling first clears timer, so a later tap does nothing; the bar is then set to 0
        // because a tap, or the last tick, can leave it above 0.
        cancelCountDown()
        countDownProgressView.progress = 0
        waveLottieView.cancelAnimation()
        countDownListener?.countDownOver()
    }

    fun showAllMute() {
        muteText.visibility = View.VISIBLE
        recordStateListener?.backState(VoiceRecordStatus.STATUS_ALL_SILENCE)
    }

    fun resetState() {
        cancelCountDown()
        waveLottieView.cancelAnimation()
        muteText.visibility = View.GONE
    }

    /**
     * Called first by startRecording, showWait, resetState and finishCountDown, so an old timer's
     * ticks cannot reach the listener after any of them.
     */
    fun cancelCountDown() {
        timer?.cancel()
        timer = null
    }

    fun setOnCountDownListener(listener: VoiceRecordView.OnCountDownListener) {
        countDownListener = listener
    }

    fun setOnRecordStateListener(listener: OnRecordStateListener) {
        recordStateListener = listener
    }
}
