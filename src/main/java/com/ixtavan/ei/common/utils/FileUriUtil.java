/*
 * Builds a Uri for a file: from API 24 on through FileProvider with authority packageName +
 * ".fileprovider", which must match a provider the app declares, and as a plain file Uri below
 * that.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * @Description: 文件Uri生成工具类
 */
public class FileUriUtil {

  public static Uri getUriForFile(Context context, File file) {
    Uri fileUri = null;
    if (Build.VERSION.SDK_INT >= 24) {
      fileUri = FileProvider.getUriForFile(context, context.getPackageName()
          + ".fileprovider", file);
    } else {
      fileUri = Uri.fromFile(file);
    }
    return fileUri;
  }

}
