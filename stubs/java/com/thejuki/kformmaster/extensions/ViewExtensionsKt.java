// Stand-in for k-form-master's view extensions (com.thejuki.kformmaster.extensions): sets a view's
// margins in pixels when its layout params have margins.
package com.thejuki.kformmaster.extensions;

import android.view.View;
import android.view.ViewGroup;

public final class ViewExtensionsKt {
    private ViewExtensionsKt() {
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
