package com.baijiahulian.common.network2;

/**
 * Callback for HttpCall.executeDownload: progress while the body is written to the file, then
 * onResponse once the file is complete.
 */
public abstract class DownloadCallback extends ProgressListener {
}
