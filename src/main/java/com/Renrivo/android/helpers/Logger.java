package com.Renrivo.android.helpers;

import android.util.Log;

/**
 * App log over android.util.Log with the tag "Slitte". A null message is logged as "null".
 */
public final class Logger {
    private static final String TAG = "Slitte";

    private Logger() {}

    /** Logs the calling class and method. */
    public static void enter() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String strClass = caller.getClassName();
        Log.v(TAG, strClass.substring(strClass.lastIndexOf('.') + 1) + "." + caller.getMethodName());
    }

    public static void e(String _message) {
        Log.e(TAG, String.valueOf(_message));
    }

    public static void i(String _message) {
        Log.i(TAG, String.valueOf(_message));
    }

    public static void i(String _tag, String _message) {
        Log.i(_tag, String.valueOf(_message));
    }

    public static void d(String _message) {
        Log.d(TAG, String.valueOf(_message));
    }
}
