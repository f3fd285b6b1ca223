/*
 * open reserves 44 zero bytes for the header. write appends raw PCM and counts its bytes. close
 * seeks back to the start and writes the header with the final count.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the take as a PCM WAV file; the header's sizes are filled in when it ends.
 */
public class WavRecorder extends BaseRecorder {
    private RandomAccessFile file;
    private int dataSize;

    @Override
    protected void open(File outputFile) throws IOException {
        file = new RandomAccessFile(outputFile, "rw");
        // Truncates an older, longer file, so none of its bytes remain after the new data.
        file.setLength(0);
        file.write(new byte[44]);
        dataSize = 0;
    }

    @Override
    protected void write(byte[] data, int length) throws IOException {
        file.write(data, 0, length);
        dataSize += length;
    }

    @Override
    protected void close() throws IOException {
        file.seek(0);
        file.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each number is byte-reversed into WAV's
        // little-endian order. The RIFF size is the header's remaining 36 bytes plus the data. For
        // example, one second of data, 32000 bytes, gives 32036.
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        // Byte rate: 16000 samples × 2 bytes = 32000 per second. The block align below is 2 bytes
        // per sample.
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        file.close();
    }

    @Override
    public String getFileType() {
        return ".wav";
    }
}
