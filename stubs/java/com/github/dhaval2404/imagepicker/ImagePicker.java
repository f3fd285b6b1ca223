// Stand-in for ImagePicker (com.github.dhaval2404.imagepicker): start() opens the system content
// chooser for an image (ACTION_GET_CONTENT, image/*) with startActivityForResult and
// REQUEST_CODE; the picked Uri comes back in onActivityResult. Crop, compress and size limits are
// kept on the intent as extras but not applied.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int REQUEST_CODE = 2404;
    private static final String EXTRA_CROP = "extra.crop";
    private static final String EXTRA_IMAGE_MAX_SIZE = "extra.image_max_size";
    private static final String EXTRA_MAX_WIDTH = "extra.max_width";
    private static final String EXTRA_MAX_HEIGHT = "extra.max_height";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static final class Builder {
        private final Activity activity;
        private boolean crop;
        private long maxSize;
        private int maxWidth;
        private int maxHeight;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder crop() {
            crop = true;
            return this;
        }

        /** Final image size limit in KB. */
        public Builder compress(int maxSize) {
            this.maxSize = maxSize * 1024L;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(EXTRA_CROP, crop);
            intent.putExtra(EXTRA_IMAGE_MAX_SIZE, maxSize);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
