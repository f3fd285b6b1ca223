/*
 * Builds SpeechException values from a numeric code, from a code plus a cause, or from a thrown
 * error.
 */
package com.ixtavan.lib.speech;

import com.ixtavan.lib.audiorecorder.RecException;

public class SpeechErrors {
    public static SpeechException create(int code, Throwable throwable){
        // A null cause falls back to the code-only form.
        if(throwable == null){
            return createFromCode(code);
        }
        return new SpeechException(code, throwable);
    }

    public static SpeechException createFromCode(int code){
        return new SpeechException(code);
    }

    public static SpeechException createFromThrowable(Throwable throwable) {
        // A RecException keeps its own code; any other throwable is reported with code -1.
        if (throwable instanceof RecException) {
            RecException recException = (RecException) throwable;
            return new SpeechException(recException.code, recException);
        }
        return new SpeechException(-1, throwable);
    }
}
