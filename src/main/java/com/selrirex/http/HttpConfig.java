package com.selrirex.http;

/**
 * Compile-time constants, so they are inlined into classes that read them.
 */
public final class HttpConfig {

	/**
	 * the build type
	 */
	public static final String BUILD_TYPE = "release";


	public static final String HOST = "com.valnetec.bisdk.android.http";

	/**
	 * if the http debug is enabled
	 */
	public static final boolean DEBUG_ENABLED = false;
}
