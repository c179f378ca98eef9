/*
 * Writes log lines to logcat through one shared static switch, either directly by tag or through a
 * TagPrinter from t(). The TagPrinter formats its pattern first, and every call then goes through
 * log(). log() drops everything while disabled and attaches any stack trace. After init has named
 * a file, it also appends ERROR lines to that file.
 */
package com.pelveren.android.base.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Thin logging front over android.util.Log: Logger.t(tag).d("fmt %s", arg), or Logger.d(tag, msg).
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Lercenker";
    /**
     * Volatile because init writes these from one thread while any thread may log.
     */
    private static volatile boolean sEnabled = true;
    /**
     * Stays null until init runs, and until then nothing is written to a file.
     */
    private static volatile File sErrorLog;

    private Logger() {
    }

    /** Turns all logging on or off (done once by the Application); errors also go to error.log in logDir. */
    public static void init(boolean enabled, String logDir) {
        sEnabled = enabled;
        sErrorLog = new File(logDir, "error.log");
    }

    public static Printer t(String tag) {
        // A null tag falls back to DEFAULT_TAG, so logcat always gets a tag.
        return new TagPrinter(tag == null ? DEFAULT_TAG : tag);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    /**
     * A bad pattern never throws to the caller: format("%d", "x") fails inside String.format and
     * returns "%d" unchanged.
     */
    static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    /**
     * The Throwable is only used by the Printer's e(Throwable, ...), and its stack trace goes on
     * new lines after the message.
     */
    static void log(int priority, String tag, String message, Throwable t) {
        if (!sEnabled) {
            return;
        }
        String msg = message == null ? "null" : message;
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, msg);
        // Only ERROR priority reaches the file. WARN and below go to logcat alone.
        if (priority == Log.ERROR && sErrorLog != null) {
            appendError(tag, msg);
        }
    }

    /**
     * Synchronized so that error lines from different threads do not interleave inside the file.
     * The second FileWriter argument opens it in append mode, so earlier lines are kept.
     */
    private static synchronized void appendError(String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter out = new FileWriter(sErrorLog, true)) {
            out.write(time + " E/" + tag + ": " + msg + '\n');
        } catch (IOException e) {
            // Reports the failure with Log.w directly rather than through log(), so a failing file
            // write cannot lead back into appendError.
            Log.w(DEFAULT_TAG, "error log not written: " + e);
        }
    }

    private static final class TagPrinter implements Printer {
        private final String tag;

        TagPrinter(String tag) {
            this.tag = tag;
        }

        @Override
        public void d(String message, Object... args) {
            log(Log.DEBUG, tag, format(message, args), null);
        }

        @Override
        public void i(String message, Object... args) {
            log(Log.INFO, tag, format(message, args), null);
        }

        @Override
        public void w(String message, Object... args) {
            log(Log.WARN, tag, format(message, args), null);
        }

        @Override
        public void e(String message, Object... args) {
            log(Log.ERROR, tag, format(message, args), null);
        }

        @Override
        public void e(Throwable throwable, String message, Object... args) {
            log(Log.ERROR, tag, format(message, args), throwable);
        }
    }
}
