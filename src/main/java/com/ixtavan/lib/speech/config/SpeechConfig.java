/*
 * Holds the evaluation server URL in static state; setTestMode switches it between the production
 * and test addresses, and the default equals the production address.
 */
package com.ixtavan.lib.speech.config;

public class SpeechConfig {
    private static String serverUrl = "https://speech-ws.example/speech-ws";

    public static void setTestMode(boolean testMode) {
        if (testMode) {
            serverUrl = "http://test-speech-ws.example/speech-ws";
        } else {
            serverUrl = "https://speech-ws.example/speech-ws";
        }
    }
}
