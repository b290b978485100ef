package com.sylarix.lib;

import android.util.Log;

import java.net.URLEncoder;

/**
 * Ad helpers: keeps the ad user id and android id, and fills them into VAST tag macros.
 */
public class VideoAdUtils {
    private static final String TAG = "VideoAd";
    private static String sUserId = "";
    private static String sAndroidId = "";

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setAndroidId(String androidId) {
        sAndroidId = androidId;
    }

    // Replaces the [USER_ID] and [ANDROID_ID] macros with the URL-encoded ids.
    public static String fillVastTag(String srcVast) {
        return srcVast.replace("[USER_ID]", encode(sUserId)).replace("[ANDROID_ID]", encode(sAndroidId));
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "encode exception: " + e.getMessage());
        }
        return value;
    }
}
