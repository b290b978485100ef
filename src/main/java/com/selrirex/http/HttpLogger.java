/*
 * Wraps Android Log with separate tags for info, debug and error output. Debug messages are
 * written only after setDebug(true), while info and error are always logged.
 */
package com.selrirex.http;

import android.util.Log;

public class HttpLogger {

	private static final String TAG = "CocoHttp";
	private static final String TAG_DEBUG = "CocoHttpDebug";
	private static final String TAG_ERROR = "CocoHttpError";
	private static boolean debugEnabled = false;

	public static void setDebug(boolean enabled) {
		debugEnabled = enabled;
	}
	
	public static void error(String message) {
		Log.e(TAG_ERROR, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}
	
	public static void debug(String message) {
		if(debugEnabled) {
			Log.d(TAG_DEBUG, message);
		}
	}
}
