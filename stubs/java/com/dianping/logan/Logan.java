// Stand-in for Logan (com.dianping.logan), whose real writer is native and encrypted: each w()
// appends one plain-text line to the file of the current day (named by the day's start in
// milliseconds) under the configured path. Files older than the configured days are deleted at
// init, and a day's file stops growing at the configured size. getAllFilesInfo lists the files as
// "yyyy-MM-dd" -> size in bytes. s() posts a day's file to the upload URL on a worker thread, with
// the date and the sender's ids as query parameters; the file stays, whatever the answer.
package com.dianping.logan;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
     * Uploads the file of the given date ("yyyy-MM-dd") to url as the request body. The callback
     * gets the HTTP status and the answer, or -1 and no data when there is no such file or the
     * server can't be reached.
     */
    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback sendLogCallback) {
        final LoganConfig config = sConfig;
        SENDER.execute(() -> {
            int status = -1;
            byte[] answer = null;
            try {
                File file = config == null ? null : new File(config.mPathPath,
                        String.valueOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime()));
                if (file != null && file.isFile()) {
                    String query = "fileDate=" + enc(date) + "&appId=" + enc(appId) + "&unionId=" + enc(unionId)
                            + "&deviceId=" + enc(deviceId) + "&buildVersion=" + enc(buildVersion)
                            + "&appVersion=" + enc(appVersion) + "&platform=1";
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "binary/octet-stream");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(Files.readAllBytes(file.toPath()));
                    }
                    status = connection.getResponseCode();
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        answer = in == null ? null : in.readAllBytes();
                    }
                    connection.disconnect();
                }
            } catch (IOException | java.text.ParseException e) {
                if (sDebug) {
                    Log.w(TAG, "upload of " + date + " failed: " + e.getMessage());
                }
                status = -1;
            }
            if (sendLogCallback != null) {
                sendLogCallback.onLogSendCompleted(status, answer);
            }
        });
    }

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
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
