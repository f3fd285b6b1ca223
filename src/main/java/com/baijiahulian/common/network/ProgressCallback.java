/*
 * Adds progress reporting; NetworkClient sends onProgress only to callbacks implementing this.
 */
package com.baijiahulian.common.network;

import com.baijiahulian.common.network.model.ResponseModel;

public interface ProgressCallback<T extends ResponseModel> extends ResponseCallback<T> {

    void onProgress(long bytesDone, long bytesTotal);
}
