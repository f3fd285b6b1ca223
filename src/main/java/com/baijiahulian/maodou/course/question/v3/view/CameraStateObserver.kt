/*
 * Reacts to camera state updates. On state 1 it stores the preview size in the container's
 * companion fields and passes the shorter side, limited by the screen, to DisplayConfig as the
 * preview size. On state 2 it only logs.
 */
package com.baijiahulian.maodou.course.question.v3.view

import androidx.lifecycle.Observer
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.camera.viewmodel.CameraState
import com.baijiahulian.maodou.common.DisplayConfig
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView.Companion.cameraPreviewHeight
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemContainerView.Companion.cameraPreviewWidth

/**
 * 相机状态观察器
 */
internal val cameraStateObserver = Observer{ state : CameraState ->
        when (state.state()) {
            // 相机就绪
            1 -> {
                XLog.d("QVideoReadPoemContainerView", "camera open ready")
                // These are companion properties, so every container instance shares the last
                // preview size written here.
                cameraPreviewWidth = state.previewWidth
                cameraPreviewHeight = state.previewHeight
                // Takes the shorter side: a 1280 wide, 720 high preview gives 720. When both sides
                // are equal, the height is used.
                var size = if (cameraPreviewHeight > cameraPreviewWidth) {
                    cameraPreviewWidth
                } else {
                    cameraPreviewHeight
                }
                // If the chosen side is larger than either screen dimension, the screen width
                // replaces it.
                if (size > DisplayConfig.screenWidth() || size > DisplayConfig.screenHeight()) {
                    size = DisplayConfig.screenWidth()
                }
                DisplayConfig.setPreviewSize(size)
            }
            // 相机打开失败
            2 -> {
                XLog.d("QVideoReadPoemContainerView", "camera open error")
            }
        }
    }
