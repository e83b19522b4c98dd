package com.sydador.tourism.utils;

import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before this one,
 * so the usual crash handling still happens.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MyExceptionHandler";

    private final Thread.UncaughtExceptionHandler previousHandler;

    public MyExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed again on each activity creation: keep the original handler rather than
        // chaining one of these onto another.
        if (current instanceof MyExceptionHandler) {
            current = ((MyExceptionHandler) current).previousHandler;
        }
        previousHandler = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
