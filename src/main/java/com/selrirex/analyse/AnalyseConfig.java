/*
 * Exposes the SDK's upload settings as static getters that read the "analyse" section of a
 * SettingsProvider, passing a default for each key. load must run before any getter or refresh,
 * because until then the provider field is null; in this code AppInfo.startSdk calls it with the
 * app id once the OAID callback fires.
 */
package com.selrirex.analyse;

public class AnalyseConfig {
    private static final String SECTION_NAME = "analyse";

    // keys
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";
    private static final String KEY_INTERVAL = "interval";
    private static final String KEY_DISCARD = "discard";
    private static final String KEY_RETRY = "retry";
    private static final String KEY_DISABLE = "disable";
    private static final String KEY_DISABLE_APP = "disableapp";
    private static final String KEY_WIFI = "wifi";

    private static SettingsProvider config = null;

    public static void load(String appid) {
        SettingsManager.init(appid);
        config = SettingsManager.getInstance();
    }

    public static String getUrl() {
        return config.getString(SECTION_NAME, KEY_URL, "http://collector.example/as");
    }

    public static int getSizeLimit() {
        return config.getInt(SECTION_NAME, KEY_SIZE, 10 * 1024);
    }

    public static int getInterval() {
        return config.getInt(SECTION_NAME, KEY_INTERVAL, 300);
    }

    /**
     * UploadManager reads this as seconds and multiplies it by 1000, so the default 300 gives a
     * 300000 ms delay.
     */
    public static int getRetryInterval() {
        return config.getInt(SECTION_NAME, KEY_RETRY, 300);
    }

    public static int getDiscardAge() {
        // Default 3600 * 24 * 7 = 604800, which is seven days if read as seconds.
        return config.getInt(SECTION_NAME, KEY_DISCARD, 3600 * 24 * 7);
    }

    public static boolean isAppDisabled() {
        return config.getBoolean(SECTION_NAME, KEY_DISABLE_APP, false);
    }

    public static boolean isDisabled() {
        return config.getBoolean(SECTION_NAME, KEY_DISABLE, false);
    }

    public static boolean isWifiOnly() {
        return config.getBoolean(SECTION_NAME, KEY_WIFI, false);
    }

    public static void refresh(){
        config.refresh();
    }
}
