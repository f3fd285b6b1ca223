package com.baijiahulian.maodou.camera.viewmodel

/**
 * What the camera reports: 1 opened with the given preview size, 2 failed to open, 3 previewing,
 * 4 recording, 5 recorded (into path).
 */
class CameraState(
    private val state: Int,
    val previewWidth: Int = 0,
    val previewHeight: Int = 0,
    val path: String = ""
) {
    fun state(): Int = state
}
