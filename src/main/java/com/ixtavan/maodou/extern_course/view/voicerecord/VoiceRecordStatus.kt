package com.ixtavan.maodou.extern_course.view.voicerecord

/**
 * The states of the voice record view: hidden, waiting with the microphone shown, recording,
 * asking to record again, nothing heard at all, and replaying (with or without moving on).
 */
enum class VoiceRecordStatus {
    STATUS_INIT,
    STATUS_INIT_MICROPHONE_VISIBLE,
    STATUS_RECORDING,
    STATUS_NOTIFY_RECORD,
    STATUS_ALL_SILENCE,
    STATUS_PLAY_JUMP,
    STATUS_PLAY_NO_JUMP,
}
