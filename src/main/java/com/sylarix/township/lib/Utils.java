package com.sylarix.township.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylarix.engine.Engine;

public class Utils {
    /**
     * Localized text of the string resource named key; the key itself when there is none.
     */
    public static String getText(String key) {
        Context context = Engine.getContext();
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == 0) {
            return key;
        }
        return context.getString(id);
    }

    /**
     * Reads an engine preference; def when the preferences are not available.
     */
    public static boolean getSharedPreferencesBool(String key, boolean def) {
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs == null) {
            return def;
        }
        return prefs.getBoolean(key, def);
    }
}
