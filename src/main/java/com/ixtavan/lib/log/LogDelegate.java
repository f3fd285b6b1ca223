package com.ixtavan.lib.log;

/**
 * Where the speech library's log lines go once SpeechFacade.setLogger is called.
 */
public interface LogDelegate {
    void debug(String message);

    void warn(String message);

    void error(String message);
}
