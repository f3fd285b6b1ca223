/*
 * Callback through which voice-record views report a VoiceRecordStatus change.
 */
package com.ixtavan.maodou.extern_course.view.voicerecord

interface OnRecordStateListener {
    fun backState(status: VoiceRecordStatus)
}
