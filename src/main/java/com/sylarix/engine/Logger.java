package com.sylarix.engine;

import android.util.Log;

/**
 * Engine log wrapper: every level goes to the Android log under one tag.
 */
public class Logger {
    private static final String TAG = "Engine";

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void sysInfo(String message) {
        Log.i(TAG, message);
    }
}
