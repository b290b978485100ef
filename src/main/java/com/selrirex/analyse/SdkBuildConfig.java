/*
 * Constants for the SDK: the version string that AppInfo sends under key "5" in every upload,
 * build-mode flags and two one-letter level codes.
 */
package com.selrirex.analyse;

public class SdkBuildConfig {
    public static final String SDK_VERSION = "0.2.2";

    public static final boolean IS_DEBUG = false;
    public static final boolean IS_TEST = false;
    public static final boolean IS_RELEASE = true;

    public static final String LEVEL_HIGH = "h";

    public static final String LEVEL_LOW = "l";
}
