/*
 * Completion action for the RECORD_AUDIO request stream; it only writes a debug log line.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.ei.common.utils.XLog
import io.reactivex.functions.Action

/**
 *  @description  权限操作完成
 */
object RecordAudioFinishRunnable : Action {
    override fun run() {
        XLog.debug("PoetResourceLoadAndJumpHelper", "RECORD_AUDIO finish")
    }
}
