/*
 * Read access to settings stored as segment, key and value, plus refresh to reload them; each
 * typed getter takes the value to return when the key is absent.
 */
package com.selrirex.analyse;

public interface SettingsProvider {
    public abstract void refresh();

    public abstract Object getObject(String segment, String key);

    public abstract String getString(String segment, String key, String defaultValue);

    public abstract int getInt(String segment, String key, int defaultValue);

    /**
     * flag is the value returned when the key is absent.
     */
    public abstract boolean getBoolean(String segment,
                                       String key,
                                       boolean flag);

    public abstract double getDouble(String segment,
                                     String key,
                                     double defVal);
}
