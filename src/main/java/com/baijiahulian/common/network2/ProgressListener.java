/*
 * Callback2 that also receives bytes transferred so far and the total.
 */
package com.baijiahulian.common.network2;

public abstract class ProgressListener extends Callback2 {

    public abstract void onProgress(long progress, long contentLength);
}
