/*
 * start runs on the caller's thread. It creates the AudioRecord, opens the subclass's output and
 * starts recording, and throws RecException if any step fails. It then starts a thread named
 * "recorder". That thread loops until running is cleared, then calls close and onRecordEnd, or
 * onRecordError if writing fails. stop, pause and resume only change volatile flags that the loop
 * reads. The subclass sees open first, then write for each buffer, then close.
 */
package com.ixtavan.lib.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Reads 16 kHz 16-bit mono PCM from the microphone on its own thread and hands each buffer to
 * the subclass's encoder and to the listener. With detectLongPause, three seconds of silence
 * after the voice was heard end the take.
 */
abstract class BaseRecorder implements Recorder {
    static final int SAMPLE_RATE = 16000;
    private static final int SILENT_VOLUME = 10;
    private static final long LONG_PAUSE_MS = 3000;

    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private Thread thread;

    protected abstract void open(File outputFile) throws IOException;

    protected abstract void write(byte[] data, int length) throws IOException;

    protected abstract void close() throws IOException;

    @Override
    public synchronized void start(File outputFile, final boolean detectLongPause, final RecorderListener listener) throws RecException {
        // Never less than SAMPLE_RATE / 5 = 3200 bytes, which is 100 ms of 16-bit mono at 32000
        // bytes per second.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        final AudioRecord audioRecord;
        AudioRecord created = null;
        boolean opened = false;
        try {
            created = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord = created;
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                throw new RecException(RecException.CODE_INIT_FAILED, "AudioRecord not initialized");
            }
            open(outputFile);
            opened = true;
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            // close runs only when open succeeded, so the subclass is never closed on state it
            // never set up.
            if (opened) {
                try {
                    close();
                } catch (IOException | RuntimeException ignored) {
                }
            }
            if (created != null) {
                created.release();
            }
            throw new RecException(RecException.CODE_INIT_FAILED, e);
        }
        running = true;
        paused = false;
        cancelled = false;
        thread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            // 0 means no voice has been heard yet, so silence before the user speaks never ends
            // the take.
            long lastVoice = 0;
            boolean ended = false;
            try {
                while (running) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0 || paused) {
                        // While paused, the microphone is still read but the data is dropped. Once
                        // voice has been heard, lastVoice follows the clock here, so paused time
                        // does not count toward the three seconds.
                        if (paused && lastVoice > 0) {
                            lastVoice = System.currentTimeMillis();
                        }
                        continue;
                    }
                    write(buffer, read);
                    int volume = volumeOf(buffer, read);
                    listener.onRecordProgress(buffer, read, volume);
                    long now = System.currentTimeMillis();
                    if (volume > SILENT_VOLUME) {
                        lastVoice = now;
                    } else if (detectLongPause && lastVoice > 0 && now - lastVoice > LONG_PAUSE_MS) {
                        running = false;
                    }
                }
                // Set before close, so a failing close is not closed a second time in the catch.
                ended = true;
                close();
                listener.onRecordEnd(cancelled);
            } catch (IOException e) {
                if (!ended) {
                    try {
                        close();
                    } catch (IOException ignored) {
                    }
                }
                listener.onRecordError(new RecException(RecException.CODE_WRITE_FAILED, e));
            } finally {
                // The AudioRecord is stopped and released on this thread after the output is
                // closed, on success and on error alike.
                audioRecord.stop();
                audioRecord.release();
            }
        }, "recorder");
        thread.start();
    }

    @Override
    public void stop(boolean cancel) {
        // cancelled is written before the volatile running, so a loop that sees running false also
        // sees this value.
        cancelled = cancel;
        running = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    /**
     * The buffer's RMS as a percentage of full scale.
     */
    static int volumeOf(byte[] data, int length) {
        long sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            // Little-endian: the low byte is masked and the high byte is shifted with its sign.
            // For example, bytes 0x00, 0x80 give -32768.
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0) {
            return 0;
        }
        // For example, an RMS of 3277 gives 3277 * 100 / 32767 = 10. That equals SILENT_VOLUME and
        // still counts as silence.
        return (int) Math.min(100, Math.sqrt((double) sum / samples) * 100 / Short.MAX_VALUE);
    }
}
