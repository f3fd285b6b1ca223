package com.valravia.hubble.sdk.utils;

import com.valravia.hubble.sdk.model.LogLevel;

/**
 * Logger 的输出端，每条日志都会交给所有已添加的 printer，由 printer 自己过滤级别
 */
public interface LoggerPrinter {
    void print(LogLevel logLevel, String tag, String msg);
}
