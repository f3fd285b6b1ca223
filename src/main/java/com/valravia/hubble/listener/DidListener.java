/*
 * Receives the one id HubbleIDHelper.getDid chose.
 */
package com.valravia.hubble.listener;

public interface DidListener {
    void onResult(String did);
}
