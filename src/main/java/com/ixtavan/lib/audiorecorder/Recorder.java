package com.ixtavan.lib.audiorecorder;

import java.io.File;

/**
 * Records the microphone into a file, reporting the audio as it comes to a listener.
 */
public interface Recorder {
    void start(File outputFile, boolean detectLongPause, RecorderListener listener) throws RecException;

    /**
     * Ends the take; cancel tells the listener it was abandoned.
     */
    void stop(boolean cancel);

    void pause();

    void resume();

    /**
     * The suffix of the files this recorder writes, such as ".wav".
     */
    String getFileType();
}
