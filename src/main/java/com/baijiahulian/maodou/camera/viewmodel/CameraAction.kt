package com.baijiahulian.maodou.camera.viewmodel

/**
 * What a screen asks of its camera: 100 get ready to preview, 0 preview, 2 record into path,
 * 3 stop recording.
 */
data class CameraAction(val action: Int, val path: String = "")
