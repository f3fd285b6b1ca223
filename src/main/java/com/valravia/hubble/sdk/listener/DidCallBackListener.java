/*
 * Callback receiving one did string through didCallBack.
 */
package com.valravia.hubble.sdk.listener;

public interface DidCallBackListener {
    void didCallBack(String did);
}
