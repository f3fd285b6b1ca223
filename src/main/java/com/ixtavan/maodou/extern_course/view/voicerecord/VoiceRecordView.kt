/*
 * Hosts a microphone view and a repeat view from one inflated layout, and switches between them
 * for each VoiceRecordStatus passed to updateViewState. Each state shows one child and dismisses
 * the other, then starts that child's own action: waiting, recording or playing. The host
 * registers itself as the state listener of both children and forwards their status changes to an
 * outside listener. Count-down setup, listeners and cancelling pass straight through to the
 * microphone view.
 */
package com.ixtavan.maodou.extern_course.view.voicerecord

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.commonview.animator.VoiceRecordDismissAnimator
import com.ixtavan.commonview.voicerecord.animator.MicrophoneViewShowAnimator
import com.ixtavan.commonview.animator.VoiceRecordRepeatViewShowAnimator
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.view.voicerecord.animator.MicrophoneViewDismissAnimator

class VoiceRecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), OnRecordStateListener {

    private val microphoneView: VoiceRecordMicrophoneView
    private val repeatView: VoiceRecordRepeatView

    /**
     * Holds the last state given to updateViewState, including states the when ignores; it starts
     * at STATUS_INIT.
     */
    private var mCurrentState: VoiceRecordStatus = VoiceRecordStatus.STATUS_INIT

    private var replayJumpListener: OnReplayJumpListener? = null
    private var recordStateListener: OnRecordStateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_view_new, this)

        microphoneView = findViewById(R.id.microphone_view)
        repeatView = findViewById(R.id.repeat_view)

        // Registering this view on both children lets backState forward their events.
        // setOnRecordStateListener later replaces the microphone's registration.
        microphoneView.setOnRecordStateListener(this)
        repeatView.setOnRecordStateListener(this)
    }

    fun getCurrentState(): VoiceRecordStatus {
        return mCurrentState
    }

    /**
     * Only recordingState uses during and canManualOver. For example,
     * updateViewState(STATUS_RECORDING) records with during 8 and manual ending allowed.
     */
    fun updateViewState(state: VoiceRecordStatus, during: Int = 8, canManualOver: Boolean = true) {
        XLog.debug("VoiceRecordView", "state:$state   during:$during  canManualOver:$canManualOver ")
        when (state) {
            VoiceRecordStatus.STATUS_INIT -> initState()
            VoiceRecordStatus.STATUS_INIT_MICROPHONE_VISIBLE -> showWait()
            VoiceRecordStatus.STATUS_RECORDING -> recordingState(during, canManualOver)
            VoiceRecordStatus.STATUS_PLAY_JUMP,
            VoiceRecordStatus.STATUS_PLAY_NO_JUMP -> playJumpState()
            VoiceRecordStatus.STATUS_ALL_SILENCE -> allMuteState()
            VoiceRecordStatus.STATUS_NOTIFY_RECORD -> notifyRecordState()
            else -> {

            }
        }
        // The state is stored after the branch runs. A listener called synchronously from a
        // branch, as in notifyRecordState, therefore still sees the previous state.
        mCurrentState = state
    }

    private fun showWait() {
        XLog.debug(TAG, "showWait")
        VoiceRecordDismissAnimator().showAnime(repeatView)
        MicrophoneViewShowAnimator().showAnime(microphoneView)
        microphoneView.showWait()
    }

    fun initData(countDownTime: Int, canManualOver: Boolean) {
        XLog.debug(TAG, "initData")
        microphoneView.initData(countDownTime, canManualOver)
    }

    private fun initState() {
        XLog.debug(TAG, "initState")
        VoiceRecordDismissAnimator().showAnime(repeatView)
        MicrophoneViewDismissAnimator().startAnime(microphoneView)
        microphoneView.resetState()
    }

    private fun notifyRecordState() {
        XLog.debug(TAG, "twoThreeMuteState")
        // This only notifies the outside listener; neither child's visibility or animation
        // changes.
        recordStateListener?.backState(VoiceRecordStatus.STATUS_NOTIFY_RECORD)
    }

    private fun recordingState(during: Int, canManualOver: Boolean) {
        XLog.debug(TAG, "recordingState")
        MicrophoneViewShowAnimator().showAnime(microphoneView)
        VoiceRecordDismissAnimator().showAnime(repeatView)
        microphoneView.startRecording(during, canManualOver)
    }

    private fun playJumpState() {
        XLog.debug(TAG, "jumpState")
        MicrophoneViewDismissAnimator().startAnime(microphoneView)
        VoiceRecordRepeatViewShowAnimator().showAnime(repeatView)
        repeatView.startPlay()
    }

    private fun allMuteState() {
        XLog.debug(TAG, "allMuteState")
        // showAllMute runs after initState's dismiss animations and resetState, so it acts on an
        // already reset microphone view.
        initState()
        microphoneView.showAllMute()
    }

    fun setOnReplayJumpListener(listener: OnReplayJumpListener) {
        replayJumpListener = listener
    }

    fun setOnCountDownListener(listener: VoiceRecordView.OnCountDownListener) {
        microphoneView.setOnCountDownListener(listener)
    }

    fun setOnRecordStateListener(listener: OnRecordStateListener) {
        recordStateListener = listener
        // Passing the listener straight to microphoneView replaces this view as its listener.
        // Microphone events then reach the caller directly, while repeatView events still go
        // through backState.
        microphoneView.setOnRecordStateListener(listener)
    }

    fun cancelCountDown() {
        microphoneView.cancelCountDown()
    }

    override fun backState(status: VoiceRecordStatus) {
        // Does nothing until setOnRecordStateListener has been called.
        recordStateListener?.backState(status)
    }

    companion object {
        const val TAG: String = "VoiceRecordView"
    }

    interface OnReplayJumpListener {
        fun jumpVoiceReplay()
    }

    interface OnCountDownListener {
        fun countDownOver()

        fun countDownTime(time: Int)
    }
}
