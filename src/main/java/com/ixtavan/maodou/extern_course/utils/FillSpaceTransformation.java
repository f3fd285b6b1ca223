/*
 * A Glide bitmap transformation that crops the source around its center to the requested aspect
 * ratio without scaling. It draws the crop into a pooled ARGB_8888 bitmap with rounded corners,
 * then paints square patches over selected corners. The corner radius is given in output units and
 * converted into the crop's pixels. setSquareCorners sets the four corner flags, and together with
 * the radius they feed equals and the disk cache key that Glide uses to tell cached results apart.
 */
package com.ixtavan.maodou.extern_course.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Center-crops the bitmap to the target aspect ratio and draws it with rounded corners;
 * a corner whose flag is false is filled back to a square corner.
 */
public class FillSpaceTransformation implements Transformation<Bitmap> {

    /**
     * The pool comes from the Glide singleton. It supplies a reusable target bitmap and takes the
     * result back through BitmapResource once Glide releases it.
     */
    private BitmapPool bitmapPool;
    private float radius;
    /**
     * All four flags start false, so without a call to setSquareCorners every corner is patched
     * and the output is a plain rectangle.
     */
    private boolean topLeftSquare, topRightSquare, bottomLeftSquare, bottomRightSquare;
    /**
     * These key bytes enter the disk cache digest ahead of the radius and the flags.
     */
    private final String resourceKey = "com. bumptech.glide.transformations.FillSpace";
    private final byte[] resourceKeyBytes = resourceKey.getBytes(CHARSET);

    public FillSpaceTransformation(Context context, float radius) {
        bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    /**
     * The arguments map by position to top-left, top-right, bottom-left and bottom-right; passing
     * true leaves that corner rounded.
     */
    public void setSquareCorners(boolean top, boolean right, boolean bottom, boolean left) {
        topLeftSquare = top;
        topRightSquare = right;
        bottomLeftSquare = bottom;
        bottomRightSquare = left;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource,
                                      int outWidth, int outHeight) {
        final Bitmap bitmap = resource.get();
        int outBitmapWidth;
        int outBitmapHeight;
        int xDirection;
        int yDirection;
        // For a wide target, the code first tries the full source width. For example, with a
        // 1000x400 source and a 300x200 target, the height would be 666, which exceeds 400, so it
        // becomes 400 and the width becomes 600, giving a 600x400 crop.
        if (outWidth > outHeight) {
            xDirection = bitmap.getWidth();
            yDirection = (int) (bitmap.getWidth() * ((float) outHeight / (float) outWidth));
            if (yDirection > bitmap.getHeight()) {
                yDirection = bitmap.getHeight();
                xDirection = (int) (bitmap.getHeight() * ((float) outWidth / (float) outHeight));
            }
            outBitmapWidth = xDirection;
            outBitmapHeight = yDirection;
        } else if (outWidth < outHeight) {
            outBitmapHeight = bitmap.getHeight();
            outBitmapWidth = (int) (bitmap.getHeight() * ((float) outWidth / (float) outHeight));
            if (outBitmapWidth > bitmap.getWidth()) {
                outBitmapWidth = bitmap.getWidth();
                outBitmapHeight = (int) (bitmap.getWidth() * ((float) outHeight / (float) outWidth));
            }
        } else {
            // A square target takes the largest square that fits, such as 400x400 from a 1000x400
            // source.
            outBitmapHeight = outBitmapWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        // The radius is converted from output units to crop pixels by the height ratio; for
        // example, a radius of 10 with a 400px crop height and an outHeight of 200 gives 20px.
        float radius = this.radius * ((float) outBitmapHeight / (float) outHeight);

        // The pool can return null, and in that case a fresh bitmap of the same size and config is
        // created.
        Bitmap result = bitmapPool.get(outBitmapWidth, outBitmapHeight,
                Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(outBitmapWidth, outBitmapHeight,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // Every draw below uses this shader, so the corner patches show image pixels rather than a
        // flat color.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // The offsets center the crop. For example, (1000-600)/2 = 200 shifts the shader 200px
        // left; when both offsets are zero, no matrix is set.
        int dx = (bitmap.getWidth() - outBitmapWidth) / 2;
        int dy = (bitmap.getHeight() - outBitmapHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Each patch is a radius-by-radius square covering the rounded corner, filling it out to
        // the sharp corner point.
        if (!topLeftSquare) {
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (!topRightSquare) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius,
                    paint);
        }
        if (!bottomLeftSquare) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(),
                    paint);
        }
        if (!bottomRightSquare) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius,
                    canvas.getWidth(), canvas.getHeight(), paint);
        }
        // Wrapping the result with the pool lets Glide recycle it when the resource is released.
        return BitmapResource.obtain(result, bitmapPool);
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers the radius and all four flags, so two instances with the same settings
        // are treated as the same transformation.
        return o instanceof FillSpaceTransformation
                && radius == ((FillSpaceTransformation) o).radius
                && topLeftSquare == ((FillSpaceTransformation) o).topLeftSquare
                && topRightSquare == ((FillSpaceTransformation) o).topRightSquare
                && bottomLeftSquare == ((FillSpaceTransformation) o).bottomLeftSquare
                && bottomRightSquare == ((FillSpaceTransformation) o).bottomRightSquare;
    }

    /**
     * The flags are left out of the hash, so instances that differ only in corners collide but
     * still compare unequal.
     */
    @Override
    public int hashCode() {
        // Must stay consistent with equals; equal instances always share the same radius.
        return Util.hashCode(-853012345, Util.hashCode(radius));
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(resourceKeyBytes);
        // The radius is cast to int, so only its whole part enters the key; for example, 10.7
        // contributes 10.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int) radius).array());
        // One byte per flag, written in the same positional order that setSquareCorners assigns.
        messageDigest.update(new byte[] {(byte) (topLeftSquare ? 1 : 0),
                (byte) (topRightSquare ? 1 : 0), (byte) (bottomLeftSquare ? 1 : 0),
                (byte) (bottomRightSquare ? 1 : 0)});
    }
}
