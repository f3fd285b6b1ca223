/*
 * Levels numbered 1 to 4, with a lookup from the number back to the level.
 */
package com.valravia.hubble.sdk.model;

/**
 * 日志级别；级别值不小于当前级别的日志才输出到 logcat，off 关闭全部
 */
public enum LogLevel {
    debug(1),
    info(2),
    error(3),
    off(4);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * 跨进程传递的是级别值；未知的值当作 off
     */
    public static LogLevel valueOf(int value) {
        // e.g. 2 returns info, while 0 or 5 returns off, which silences logging.
        for (LogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return off;
    }
}
