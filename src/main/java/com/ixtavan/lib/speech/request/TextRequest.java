/*
 * Wraps a string as a SpeechRequest sent as one WebSocket text frame, with a toString that the
 * client's send logs print.
 */
package com.ixtavan.lib.speech.request;

import com.ixtavan.lib.log.Logger2;

import okhttp3.WebSocket;

public class TextRequest implements SpeechRequest {

  private String text;

  public TextRequest(String text) {
    this.text = text;
  }

  @Override
  public void send(WebSocket webSocket) {
    webSocket.send(text);
    Logger2.log("send: " + text);
  }

  @Override
  public String toString() {
    return "TextRequest{" +
        "text='" + text + '\'' +
        '}';
  }
}
