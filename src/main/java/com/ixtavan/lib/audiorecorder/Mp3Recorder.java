/*
 * open makes the encoder, its output buffer and the file stream. write encodes each PCM buffer in
 * pieces no larger than the encoder's PCM buffer size and appends the MP3 bytes. close writes the
 * encoder's remaining frames before closing.
 */
package com.ixtavan.lib.audiorecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the take to MP3 (mono, 32 kbit/s) with the LAME encoder as it is recorded.
 */
public class Mp3Recorder extends BaseRecorder {
    private LameEncoder encoder;
    private OutputStream out;
    private byte[] mp3Buffer;

    @Override
    protected void open(File outputFile) throws IOException {
        // 16000 Hz, 16-bit, one channel, signed, little-endian: the format BaseRecorder reads.
        encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        mp3Buffer = new byte[encoder.getMP3BufferSize()];
        out = new FileOutputStream(outputFile);
    }

    @Override
    protected void write(byte[] data, int length) throws IOException {
        int chunk = encoder.getPCMBufferSize();
        // The last piece of a buffer may be shorter: min(chunk, length - offset).
        for (int offset = 0; offset < length; offset += chunk) {
            int encoded = encoder.encodeBuffer(data, offset, Math.min(chunk, length - offset), mp3Buffer);
            out.write(mp3Buffer, 0, encoded);
        }
    }

    @Override
    protected void close() throws IOException {
        // encodeFinish flushes frames still held by the encoder, so it must run before
        // encoder.close.
        out.write(mp3Buffer, 0, encoder.encodeFinish(mp3Buffer));
        encoder.close();
        out.close();
    }

    @Override
    public String getFileType() {
        return ".mp3";
    }
}
