/*
 * Appends each debug, warn and error line to one file as "time level message" with D, W or E as
 * the level. All three entry points go through the one synchronized write.
 */
package com.ixtavan.lib.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A LogDelegate that appends each line, with time and level, to one file. A line that cannot be
 * written is dropped.
 */
public class FileLogger implements LogDelegate {
    private final File file;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogger(File file) {
        this.file = file;
    }

    @Override
    public void debug(String message) {
        write("D", message);
    }

    @Override
    public void warn(String message) {
        write("W", message);
    }

    @Override
    public void error(String message) {
        write("E", message);
    }

    /**
     * Synchronized so that the shared SimpleDateFormat, which keeps state between calls, is never
     * used by two threads at once.
     */
    private synchronized void write(String level, String message) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The file is opened in append mode and closed for each line. If mkdirs could not create
        // the folder, the failure shows up here as the IOException that drops the line.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(dateFormat.format(new Date()) + " " + level + " " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
