// Stand-in for the Aliyun (Cicada) player's native logger (com.cicada.player.utils): the
// stand-in player writes no native log, so the level, console flag and callback are only kept.
package com.cicada.player.utils;

import android.content.Context;

public class Logger {
    public enum LogLevel {
        AF_LOG_LEVEL_NONE, AF_LOG_LEVEL_FATAL, AF_LOG_LEVEL_ERROR, AF_LOG_LEVEL_WARNING,
        AF_LOG_LEVEL_INFO, AF_LOG_LEVEL_DEBUG, AF_LOG_LEVEL_TRACE
    }

    public interface OnLogCallback {
        void onLog(LogLevel level, String msg);
    }

    private static Logger sInstance;

    private boolean mConsoleLog;
    private LogLevel mLogLevel = LogLevel.AF_LOG_LEVEL_INFO;
    private OnLogCallback mLogCallback;

    private Logger() {
    }

    public static synchronized Logger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Logger();
        }
        return sInstance;
    }

    public void enableConsoleLog(boolean enable) {
        mConsoleLog = enable;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    public void setLogCallback(OnLogCallback callback) {
        mLogCallback = callback;
    }
}
