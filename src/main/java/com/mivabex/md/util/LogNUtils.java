package com.mivabex.md.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Logs as android.util.Log does; between startLoop and endLoop a background loop also appends each line
 * to the log file. Each view that starts the loop ends it once; recording stops when the last one ends it.
 */
public class LogNUtils {
    private static final String TAG = "LogNUtils";
    private static ExecutorService loop;
    private static String filePath;
    private static int starts;

    public static synchronized void i(String tag, String msg) {
        Log.i(tag, msg);
        if (loop != null) {
            String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + tag + ": " + msg + "\n";
            String path = filePath;
            loop.execute(() -> append(path, line));
        }
    }

    /** Starts recording to logFilePath; a null path records nothing. */
    public static synchronized void startLoop(String logFilePath) {
        stopLoop();
        starts++;
        if (logFilePath != null) {
            filePath = logFilePath;
            loop = Executors.newSingleThreadExecutor();
        }
    }

    /** Writes what was logged before it, then stops recording, unless another start is still open. */
    public static synchronized void endLoop() {
        if (starts > 0 && --starts > 0) {
            return;
        }
        stopLoop();
    }

    private static void stopLoop() {
        if (loop == null) {
            return;
        }
        loop.shutdown();
        try {
            loop.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        loop = null;
    }

    private static void append(String path, String line) {
        try (Writer writer = new FileWriter(path, true)) {
            writer.write(line);
        } catch (IOException e) {
            Log.e(TAG, "append: " + path, e);
        }
    }
}
