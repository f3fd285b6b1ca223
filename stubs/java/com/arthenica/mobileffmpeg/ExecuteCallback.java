// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg): told when an asynchronous execution
// ends, with its id and return code.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
