package com.ixtavan.lib.audiorecorder;

public interface RecorderListener {
    /**
     * PCM read from the microphone (16 kHz, 16 bit, mono); volume is 0..100.
     */
    void onRecordProgress(byte[] data, int dataLength, int volume);

    void onRecordEnd(boolean cancel);

    void onRecordError(Throwable throwable);
}
