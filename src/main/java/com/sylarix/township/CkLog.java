package com.sylarix.township;

import android.util.Log;

/**
 * Game-side logger with printf-style formatting. Debug lines are written only in debug builds or
 * when the "CkLog" tag is made loggable (setprop log.tag.CkLog DEBUG); errors are always written.
 */
public class CkLog {
    private static final String TAG = "CkLog";

    public static boolean isLoggable() {
        return BuildConfig.SYLARIX_DEBUG || Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String format, Object... args) {
        if (isLoggable()) {
            // A message without arguments is written as is, so a '%' in it needs no escaping.
            Log.d(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void dd(String format, Object... args) {
        d(TAG, format, args);
    }

    public static void de(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
