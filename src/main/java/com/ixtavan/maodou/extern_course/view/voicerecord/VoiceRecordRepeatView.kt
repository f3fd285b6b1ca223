package com.ixtavan.maodou.extern_course.view.voicerecord

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.view.stemview.CommonVoiceLottieView

/**
 * Shown while a recording is played back: Maodou listens beside a playing speaker. A tap on the
 * speaker asks for the recording to be played again.
 */
class VoiceRecordRepeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val maodouView: AppCompatImageView
    val voicePlay: CommonVoiceLottieView
    private var recordStateListener: OnRecordStateListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_record_repeat, this)
        maodouView = findViewById(R.id.maodouView)
        voicePlay = findViewById(R.id.voicePlay)
        voicePlay.setOnClickListener {
            recordStateListener?.backState(VoiceRecordStatus.STATUS_PLAY_NO_JUMP)
        }
        visibility = View.GONE
    }

    fun startPlay() {
        voicePlay.startVoiceAnimation(0)
    }

    fun setOnRecordStateListener(listener: OnRecordStateListener) {
        recordStateListener = listener
    }
}
