/*
 * Receives an oaid lookup; did() uses the oaid only when isSupported.
 */
package com.valravia.hubble.listener;

public interface OAIDListener {
    void onResult(boolean isSupported, String oaid);
}
