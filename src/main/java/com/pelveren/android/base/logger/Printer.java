package com.pelveren.android.base.logger;

/**
 * Log calls for one tag; the message is a String.format pattern when args are given.
 */
public interface Printer {
    void d(String message, Object... args);

    void i(String message, Object... args);

    void w(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);
}
