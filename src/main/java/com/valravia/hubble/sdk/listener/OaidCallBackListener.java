/*
 * Callback giving whether OAID is supported, along with the oaid string.
 */
package com.valravia.hubble.sdk.listener;

public interface OaidCallBackListener {
    void oaidBack(boolean isSupported, String oaid);
}
