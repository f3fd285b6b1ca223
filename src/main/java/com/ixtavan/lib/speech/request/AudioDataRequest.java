/*
 * Wraps a raw audio buffer as a SpeechRequest that goes out as a single binary WebSocket frame
 * holding the whole array, then logs the array's length.
 */
package com.ixtavan.lib.speech.request;

import okio.ByteString;

import com.ixtavan.lib.log.Logger2;

import okhttp3.WebSocket;

public class AudioDataRequest implements SpeechRequest {

  private byte[] audioData;

  public AudioDataRequest(byte[] audioData) {
    this.audioData = audioData;
  }

  @Override
  public void send(WebSocket webSocket) {
    webSocket.send(ByteString.of(audioData, 0, audioData.length));
    Logger2.log("send: audio data length=" + audioData.length);
  }
}
