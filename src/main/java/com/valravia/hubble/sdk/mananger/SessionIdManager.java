/*
 * Keeps one process-wide session id, created lazily from `SnowFlakeUtil` on first read and
 * replaceable through `setSessionId`. Both methods lock on the class, so a read that generates an
 * id cannot interleave with a write.
 */
package com.valravia.hubble.sdk.mananger;

import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.SnowFlakeUtil;

/**
 * session_id管理类
 */
public class SessionIdManager {

    private static final String TAG = SessionIdManager.class.getSimpleName();
    private static volatile long sessionId;

    /**
     * 获取session_id
     *
     * @return 有效的session_id
     */
    public static synchronized   long getSessionId() {
        // Zero means unset. Calling `setSessionId(0)` therefore makes the next read generate a
        // fresh id.
        if (sessionId == 0) {
            sessionId = SnowFlakeUtil.createId();
            Logger.d(TAG, "create new session id = " + sessionId);
        }
        Logger.d(TAG, "session id = " + sessionId);
        return sessionId;
    }

    /**
     * 设置session_id
     *  @param sessionId session_id值
     */
    public static synchronized void setSessionId(long sessionId) {
        SessionIdManager.sessionId = sessionId;
    }
}
