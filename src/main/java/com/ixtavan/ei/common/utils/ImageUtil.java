/*
 * Static image helpers that write a bitmap to a PNG file, register a file with MediaStore and the
 * media scanner, start the image picker, and render a view into a bitmap.
 */
package com.ixtavan.ei.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 图片生成与存储工具
 */
public class ImageUtil {
  public static void saveBitmap(Bitmap bitmap, File dir, File imageFile)
      throws IOException {
    // If the directory cannot be created, the FileOutputStream below throws an IOException to the
    // caller.
    if (!dir.exists())
      dir.mkdirs();
    if (imageFile.exists()) {
      imageFile.delete();
    }
    FileOutputStream outputStream = new FileOutputStream(imageFile);
    try {
      // PNG is lossless, so compress ignores the quality value 100.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
      outputStream.flush();
    } finally {
      outputStream.close();
    }
  }

  public static void addToGallery(Context context, File file) {
    ContentValues content = new ContentValues();
    content.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
    content.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
    ContentResolver contentResolver = context.getContentResolver();
    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
    // The MediaStore row goes in first, then MediaScanner scans the same path and disconnects when
    // done.
    MediaScanner mediaScanner = new MediaScanner(context);
    mediaScanner.scanFile(file.getAbsolutePath(), "image/*");
  }

  public static void pickImage(Activity activity) {
    com.github.dhaval2404.imagepicker.ImagePicker.with(activity)
        .crop()
        .compress(1024)
        .maxResultSize(300, 300)
        .start();
  }

  public static Bitmap captureView(View realView, View layoutView) {
    // The size is taken from realView's current layout, and a zero width or height makes
    // createBitmap throw; RGB_565 has no alpha channel.
    Bitmap bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(),
        Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    layoutView.draw(canvas);
    return bitmap;
  }

  public static Bitmap captureViewWithLayout(View realView, View layoutView) {
    // Passing the UNSPECIFIED constant as both specs asks for realView's unbounded size, which
    // then lays out layoutView and sizes the bitmap.
    realView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int width = realView.getMeasuredWidth();
    int height = realView.getMeasuredHeight();
    layoutView.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    layoutView.draw(canvas);
    return bitmap;
  }

}
