package com.ixtavan.lib.speech;

/**
 * The audio the recorder writes and the server is told to expect.
 */
public class AudioType {
    public static final int WAV = 0;
    public static final int MP3 = 5;
}
