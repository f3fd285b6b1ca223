// Stand-in for mobile-ffmpeg (com.arthenica.mobileffmpeg), whose ffmpeg is a native library: runs
// the host's ffmpeg program (/usr/bin/ffmpeg, Debian's package) with the same arguments, split
// from the command string the way mobile-ffmpeg splits it (spaces separate, single or double
// quotes group and are removed). Its output goes line by line to Config's log callback, the
// variables set with Config.setEnvironmentVariable are in its environment, standard input is
// empty, and its exit code is the return code (1 when ffmpeg cannot be started).
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final String BINARY = new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg";
    private static final AtomicLong sExecutionId = new AtomicLong(3000);
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "mobile-ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    private FFmpeg() {
    }

    /** Runs the command on the calling thread and returns ffmpeg's exit code. */
    public static int execute(String command) {
        return run(sExecutionId.incrementAndGet(), parseArguments(command));
    }

    /** Runs the command on a background thread; the callback gets the id and the exit code there. */
    public static long executeAsync(String command, ExecuteCallback executeCallback) {
        final long executionId = sExecutionId.incrementAndGet();
        final String[] arguments = parseArguments(command);
        sExecutor.execute(() -> {
            int returnCode = run(executionId, arguments);
            if (executeCallback != null) {
                executeCallback.apply(executionId, returnCode);
            }
        });
        return executionId;
    }

    static int run(long executionId, String[] arguments) {
        List<String> commandLine = new ArrayList<>();
        commandLine.add(BINARY);
        for (String argument : arguments) {
            commandLine.add(argument);
        }
        ProcessBuilder builder = new ProcessBuilder(commandLine);
        builder.environment().putAll(Config.environment());
        builder.redirectErrorStream(true);
        builder.redirectInput(new File("/dev/null"));
        try {
            Process process = builder.start();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Config.log(executionId, line + "\n");
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            Config.log(executionId, "ffmpeg could not be started: " + e.getMessage() + "\n");
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }

    /** Splits a command into arguments: spaces separate, '...' and "..." group (quotes dropped). */
    public static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inSingle = false;
        boolean inDouble = false;
        boolean hasToken = false;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (c == '\'' && !inDouble) {
                inSingle = !inSingle;
                hasToken = true;
            } else if (c == '"' && !inSingle) {
                inDouble = !inDouble;
                hasToken = true;
            } else if (c == ' ' && !inSingle && !inDouble) {
                if (hasToken) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) {
            arguments.add(current.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
