// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): receives ffmpeg's log output.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
