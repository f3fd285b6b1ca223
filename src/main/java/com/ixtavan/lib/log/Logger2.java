/*
 * Thin static helpers over Logger. Each one with a tag writes "tag: message", and logSend uses the
 * tag "send". Every call goes to Logger.debug except error, which goes to Logger.error.
 */
package com.ixtavan.lib.log;

/**
 * Tagged log lines through the speech library's Logger.
 */
public class Logger2 {

    public static void log(String message) {
        Logger.debug(message);
    }

    public static void log(String tag, String message) {
        Logger.debug(tag + ": " + message);
    }

    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    public static void logSend(String message) {
        log("send", message);
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    public static void error(String tag, String message) {
        Logger.error(tag + ": " + message);
    }
}
