/*
 * Keeps byte streams on disk, one file per key, for an instance obtained through open. open
 * creates the directory when needed and checks a "version" file there before returning. get, put
 * and remove are synchronized on the instance, so calls on one cache object do not interleave.
 * Each put writes its whole entry and then trims the directory back toward maxSize.
 */
package com.baijiahulian.common.cache.disk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import com.baijiahulian.common.util.StringUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Entries kept as one file each in a directory, named by the hash of their key. A different app
 * version empties the directory on open; past maxSize the least recently written entries go.
 */
public class CookieDiskCache {

    private final File directory;
    private final long maxSize;

    private CookieDiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static CookieDiskCache open(File directory, int appVersion, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File version = new File(directory, "version");
        String wanted = String.valueOf(appVersion);
        // A missing or unreadable version file reads as null, which never equals the wanted
        // string, so a fresh directory is also wiped and stamped.
        if (!wanted.equals(read(version))) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            write(version, new ByteArrayInputStream(wanted.getBytes("UTF-8")));
        }
        return new CookieDiskCache(directory, maxSize);
    }

    /**
     * Null when there is no entry for the key.
     */
    public synchronized InputStream get(String key) {
        File f = entry(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            // A read error returns null, the same as a missing entry.
            return new ByteArrayInputStream(readBytes(f));
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, InputStream in) throws IOException {
        write(entry(key), in);
        trim();
    }

    public synchronized void remove(String key) {
        entry(key).delete();
    }

    private File entry(String key) {
        // Every key maps to 32 hex characters plus ".0", so no entry can be named "version", and
        // trim never deletes that file.
        return new File(directory, StringUtils.hash(key) + ".0");
    }

    private void trim() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // The sum covers every file in the directory, including "version", though only ".0" files
        // can be deleted below.
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // With maxSize 100 and files a.0 (60 bytes, oldest), b.0 (50) and version (1), the total
        // of 111 drops to 51 once a.0 goes, and the loop stops.
        for (File f : files) {
            if (size <= maxSize) {
                break;
            }
            if (f.getName().endsWith(".0")) {
                size -= f.length();
                f.delete();
            }
        }
    }

    private static String read(File f) {
        try {
            return f.isFile() ? new String(readBytes(f), "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readBytes(File f) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(f))) {
            return source.readByteArray();
        }
    }

    private static void write(File f, InputStream in) throws IOException {
        try (BufferedSink sink = Okio.buffer(Okio.sink(f))) {
            sink.writeAll(Okio.source(in));
        }
    }
}
