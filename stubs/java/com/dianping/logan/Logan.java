// Stand-in for Logan (com.dianping.logan), whose real writer is native and encrypted: each w()
// appends one plain-text line to the file of the current day (named by the day's start in
// milliseconds) under the configured path. Files older than the configured days are deleted at
// init, and a day's file stops growing at the configured size. getAllFilesInfo lists the files as
// "yyyy-MM-dd" -> size in bytes. There is no upload server, so s() answers every date with -1.
package com.dianping.logan;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Logan {
    private static final String TAG = "Logan";

    private static LoganConfig sConfig;
    private static boolean sDebug;

    private Logan() {
    }

    public static synchronized void init(LoganConfig config) {
        if (config == null || config.mPathPath == null || config.mPathPath.isEmpty()) {
            throw new IllegalArgumentException("LoganConfig needs a path");
        }
        sConfig = config;
        File dir = new File(config.mPathPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long oldest = dayStart(System.currentTimeMillis()) - config.mDay;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                try {
                    if (Long.parseLong(file.getName()) < oldest) {
                        file.delete();
                    }
                } catch (NumberFormatException ignored) {
                    // not a log file
                }
            }
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /** Appends one line: time, type, thread name and the message. */
    public static synchronized void w(String log, int type) {
        if (sConfig == null || log == null) {
            return;
        }
        long now = System.currentTimeMillis();
        File file = new File(sConfig.mPathPath, String.valueOf(dayStart(now)));
        if (file.length() >= sConfig.mMaxFile) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(now))
                + '\t' + type + '\t' + Thread.currentThread().getName() + '\t' + log + '\n';
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (IOException e) {
            if (sDebug) {
                Log.w(TAG, "write failed: " + e.getMessage());
            }
        }
    }

    /** Lines are written at once, so there is nothing to flush. */
    public static void f() {
    }

    public static synchronized Map<String, Long> getAllFilesInfo() {
        if (sConfig == null) {
            return null;
        }
        File[] files = new File(sConfig.mPathPath).listFiles();
        if (files == null) {
            return null;
        }
        Map<String, Long> info = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File file : files) {
            try {
                long day = Long.parseLong(file.getName());
                info.put(format.format(new Date(day)), file.length());
            } catch (NumberFormatException ignored) {
                // not a log file
            }
        }
        return info;
    }

    /**
     * Would upload the file of the given date ("yyyy-MM-dd") to url. No upload server exists, so
     * the callback always gets -1 and no data.
     */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback sendLogCallback) {
        if (sDebug) {
            Log.d(TAG, "no upload server: " + date + " not sent");
        }
        if (sendLogCallback != null) {
            sendLogCallback.onLogSendCompleted(-1, null);
        }
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
