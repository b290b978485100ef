package com.sylarix.township.lib;

public class Settings {
    /**
     * Price table for analytics: store prices once set, USD defaults until then.
     */
    public static Iap iap = new Iap();

    /**
     * Whether the player's city was deleted, as the engine stores it in its preferences.
     */
    public static boolean isCityDeleted() {
        return Utils.getSharedPreferencesBool("CityDeleted", false);
    }
}
