/*
 * Static logging switches over android.util.Log. info and error need only logEnabled, while debug
 * needs both debugEnabled and logEnabled.
 */
package com.selrirex.analyse;

import android.util.Log;

public class Logger2 {
    /**
     * Off by default, so debug output appears only after setDebugEnabled(true).
     */
    private static boolean debugEnabled = false;
    private static boolean logEnabled = true;

    private static final String TAG = "CocoAnalyse";
    private static final String DEBUG_TAG = "CocoAnalyseDebug";
    private static final String ERROR_TAG = "CocoAnalyseError";

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void info(String log) {
        if (logEnabled) {
            Log.i(TAG, log);
        }
    }

    public static void debug(String log) {
        if (debugEnabled && logEnabled) {
            Log.d(DEBUG_TAG, log);
        }
    }

    public static void error(String log) {
        if (logEnabled) {
            Log.e(ERROR_TAG, log);
        }
    }
}
