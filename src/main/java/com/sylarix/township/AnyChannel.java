package com.sylarix.township;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.sylarix.engine.Engine;

/**
 * Channel bridge: the channel id from native, the channel notice dialog and the channel's
 * key/value settings, which live in the engine preferences.
 */
public class AnyChannel {
    public static native String nativeGetChannelId();

    /**
     * Must run on the UI thread, over the current game activity.
     */
    public static void showNoticeDialog(String title, String content) {
        new AlertDialog.Builder(Engine.getActivity()).setTitle(title).setMessage(content)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Returns "" for a missing key, never null.
     */
    public static String getCommValueForKey(String key) {
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs == null) {
            return "";
        }
        return prefs.getString(key, "");
    }
}
