// Stand-in for Logan (com.dianping.logan): result of an upload (HTTP status code, or -1 when the
// upload could not be made, and the response body).
package com.dianping.logan;

public interface SendLogCallback {
    void onLogSendCompleted(int statusCode, byte[] data);
}
