package com.baijiahulian.maodou.camera.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Carries the camera's actions from the question views to the screen that owns the camera, and
 * the camera's state back.
 */
open class BaseCameraViewModel : BaseViewModel() {
    private val cameraAction = MutableLiveData<CameraAction>()
    private val cameraState = MutableLiveData<CameraState>()

    fun setCameraAction(action: CameraAction) {
        cameraAction.value = action
    }

    fun getCameraAction(): LiveData<CameraAction> = cameraAction

    fun setCameraState(state: CameraState) {
        cameraState.value = state
    }

    fun getCameraState(): LiveData<CameraState> = cameraState
}
