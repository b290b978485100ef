package com.selrirex.config;

/**
 * Build settings as literal constants.
 */
public final class AppConfig {

    /**
     * Compile-time constant; code guarded by it compiles away when false.
     */
    public static final boolean debugEnabled = false;

    public static final String analyticsPackage = "com.example.cocoanalyse";

    // Build type name, e.g. "release".
    public static final String buildType = "release";
}
