/*
 * Requests the soft keyboard for a view with SHOW_FORCED and returns whether the request was
 * accepted.
 */
package com.baijiahulian.pay.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static boolean showSoftInput2(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
