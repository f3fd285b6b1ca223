/*
 * Callback pair that a caller implements to react to a confirm action or a cancel action.
 */
package com.baijiahulian.pay.sdk.callback;

public interface OnActionListener {
    void onConfirm();
    void onCancel();
}
