/*
 * Receives getHubbleId's chosen id, the raw oaid and its support flag.
 */
package com.valravia.hubble.listener;

public interface IDListener {
    void onResult(String did, String oaid, boolean isSupported);
}
