/*
 * Contract for anything SpeechWebSocketClient can write to an open WebSocket.
 */
package com.ixtavan.lib.speech.request;

import okhttp3.WebSocket;

public interface SpeechRequest {
  void send(WebSocket webSocket);
}
