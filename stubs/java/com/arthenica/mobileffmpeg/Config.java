// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): return codes, the log callback that
// receives ffmpeg's output, and environment variables passed to every ffmpeg process.
package com.arthenica.mobileffmpeg;

import java.util.HashMap;
import java.util.Map;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static volatile LogCallback sLogCallback;
    private static final Map<String, String> sEnvironment = new HashMap<>();

    private Config() {
    }

    /** A null callback turns log delivery off. */
    public static void enableLogCallback(LogCallback logCallback) {
        sLogCallback = logCallback;
    }

    public static int setEnvironmentVariable(String name, String value) {
        synchronized (sEnvironment) {
            sEnvironment.put(name, value);
        }
        return 0;
    }

    static Map<String, String> environment() {
        synchronized (sEnvironment) {
            return new HashMap<>(sEnvironment);
        }
    }

    static void log(long executionId, String text) {
        LogCallback callback = sLogCallback;
        if (callback != null) {
            callback.apply(new LogMessage(executionId, text));
        }
    }
}
