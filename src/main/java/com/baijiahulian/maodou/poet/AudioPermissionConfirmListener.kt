/*
 * Handles the confirm button of the voice-permission dialog: it closes the dialog, requests
 * RECORD_AUDIO through RxPermissions, and then either hands the poet and course items to
 * PoetResourceLoadAndJumpHelper.jumpToTalk or reports a message through the callback and shows the
 * permission dialog again.
 */
package com.baijiahulian.maodou.poet

import android.Manifest
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.ixtavan.ei.common.utils.XLog
import com.baijiahulian.maodou.poet.choice.data.AIPoetCourseItemData
import com.baijiahulian.maodou.poet.poets.data.AIPoetItemData
import com.baijiahulian.maodou.ui.widgets.CommonDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.coroutines.launch

/**
 *  @description  语音权限对话框确认按钮点击事件
 */
class AudioPermissionConfirmListener(
    private val activity: FragmentActivity,
    private val callback: LoadCallback,
    private val poetItem: AIPoetItemData,
    private val courseItem: AIPoetCourseItemData,
) : CommonDialog.OnConfirmClickListener {
    override fun onClick(dialog: Dialog) {
        // Dismissed first, so the dialog closes whatever the permission outcome is.
        dialog.dismiss()
        // 申请权限
        RxPermissions(activity).requestEach(
            Manifest.permission.RECORD_AUDIO
        ).subscribe({ permission ->
            if (!permission.granted) {
                // The denial message reaches the callback through the helper's scope, and the null
                // second argument carries no course key.
                PoetResourceLoadAndJumpHelper.scope.launch {
                    callback.onResult("授予录音权限后才可以开始聊天～", null)
                }
                // 弹出权限提示对话框
                PoetResourceLoadAndJumpHelper.showPermissionDialog(activity, "audio_permission")
            } else {
                PoetResourceLoadAndJumpHelper.jumpToTalk(poetItem, courseItem, callback)
            }
        }, { e ->
            PoetResourceLoadAndJumpHelper.scope.launch {
                // An error in the permission stream is reported to the callback like a denial,
                // then logged.
                callback.onResult("授予录音权限后才可以开始聊天~", null)
            }
            XLog.debug("PoetResourceLoadAndJumpHelper", "requestEach error :${e.message}")
        }, RecordAudioFinishRunnable)
    }
}
