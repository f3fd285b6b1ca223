/*
 * Scans one file into the media library. scanFile stores the path and MIME type and connects, the
 * connected callback scans them, and the completion callback disconnects.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * @Description: 多媒体扫描工具
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
  private MediaScannerConnection connection = null;

  private String path;
  private String mimeType;
  private int scanState = 0;

  public MediaScanner(Context context) {
    this.connection = new MediaScannerConnection(context, this);
  }

  public void scanFile(String path, String mimeType) {
    this.path = path;
    this.mimeType = mimeType;
    // The path is read only when the connection calls back, so a second scanFile before then
    // replaces it.
    connection.connect();
  }

  @Override
  public void onMediaScannerConnected() {
    connection.scanFile(path, mimeType);
  }

  @Override
  public void onScanCompleted(String path, Uri uri) {
    connection.disconnect();
  }
}
