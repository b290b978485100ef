package com.sylarix.engine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;

/**
 * Process-wide engine facade: the app context, the current game activity, the engine preferences
 * and the UI and GL threads.
 */
public class Engine {
    private static Context context = null;
    private static Application application = null;
    private static volatile EngineActivity activity = null;

    /** Takes the Application itself. */
    public static void setApplicationContext(Context appContext) {
        context = appContext;
        application = (Application) appContext;
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return application;
    }

    public static EngineActivity getActivity() {
        return activity;
    }

    static void setActivity(EngineActivity engineActivity) {
        activity = engineActivity;
    }

    /** The default preferences file, "<package>_preferences"; null before a context is set. */
    public static SharedPreferences getPreferences() {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getSharedPreferencesInt(String key, int defValue) {
        final SharedPreferences prefs = getPreferences();
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    public static void putSharedPreferencesInt(String key, int value) {
        final SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /** Runs at once on the UI thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Posts to the engine's own thread, where native callbacks run. */
    public static void runOnGLThread(Runnable runnable) {
        NativeThread.getInstance().post(runnable);
    }

    public static void registerThermalStatusListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            powerManager.addThermalStatusListener(status -> Logger.logInfo("Thermal status: " + status));
        }
    }

    /** Stores the device's advertising id in the "AdvertisingId" preference. */
    public static void requestAdvertisingId() {
        final SharedPreferences prefs = getPreferences();
        final String advertisingId = AdvertisingIdService.getId();
        if (prefs != null && advertisingId != null) {
            prefs.edit().putString("AdvertisingId", advertisingId).apply();
        }
    }

    public static void enableTls12() {
        // Nothing to switch on: TLS 1.2 is enabled by default from API 20, below this app's minSdk.
    }

    /** The app's external files directory; null when there is none. */
    public static String getExternalStoragePath() {
        final File dir = context != null ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir.getAbsolutePath() : null;
    }

    public static native void nativeOnApplicationCreated();

    /** mode 0 = cold, 1 = warm; called on the GL thread. */
    public static native void nativeOnApplicationStartMode(int mode);

    /** Called on the GL thread with a deep link URL. */
    public static native void nativeOnUrlActivate(String url);
}
