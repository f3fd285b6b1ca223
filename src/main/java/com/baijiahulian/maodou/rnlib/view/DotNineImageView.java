package com.baijiahulian.maodou.rnlib.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view the RN pages draw nine-patch backgrounds with (see JavaDotNineImageViewManager).
 */
public class DotNineImageView extends AppCompatImageView {
    public DotNineImageView(Context context) {
        super(context);
    }
}
