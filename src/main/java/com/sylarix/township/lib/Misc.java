/*
 * Static helpers that give the game device, app and build facts, bridging Android platform APIs
 * and methods implemented in the native library. Some results are cached in static fields: the
 * jurisdiction flag after one native call, and the build ABI only once NativeThread reports the
 * libraries loaded. onCreate records the activity creation time that getActivityCreateTime later
 * returns, and other static flags hold crash and GL-context state set by callers. getSysMemInfo
 * assembles a multi-line memory and storage report from /proc/meminfo, ActivityManager and the
 * data and external storage directories.
 */
package com.sylarix.township.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.sylarix.engine.Engine;
import com.sylarix.engine.Logger;
import com.sylarix.engine.NativeThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class Misc {
    private static final int DEFAULT_MAX_LOGS_SIZE = 5 * 1024 * 1024; //5 Mb
    private static final int DEFAULT_MAX_LOGS_NUM = 20;
    /**
     * Set by appCrashed and never cleared within the process, so didAppCrash stays true once any
     * crash is reported.
     */
    private static boolean appCrashed = false;
    private static String cachedBuildAbi;
    /**
     * Milliseconds since the epoch, 0 until onCreate runs; volatile so a value written on one
     * thread is seen by readers on another.
     */
    private static volatile long mActivityCreatedTimestamp = 0;

    // Path ids accepted by getPath.
    public static final int PATH_ID_SAVES = 0;
    public static final int PATH_ID_CACHES = 1;
    public static final int PATH_ID_DOWNLOADS = 2;
    public static final int PATH_ID_LOGS = 3;
    public static final int PATH_ID_REPORTS = 4;

    /**
     * Starts true and changes only through setPreserveGlContext.
     */
    private static boolean mPreserveGlContext = true;

    ///=========================================================================

    public static String getPackageName() {
        String pkgName;
        // Any exception, such as one from a missing context, becomes a null result instead of
        // propagating.
        try {
            Context context = Engine.getContext();
            pkgName = context.getPackageName();
        } catch (Exception e) {
            pkgName = null;
        }

        return pkgName;
    }

    /**
     * Returns "versionName/versionCode", for example "2.1/45". Returns an empty string when the
     * context or package manager is null, or when any Throwable is raised, such as for an unknown
     * package name.
     */
    public static String getAppVersionInfo(String pkgName) {
        String info = "";

        try {
            Context context = Engine.getContext();
            PackageManager pckgMgr = context != null ? context.getPackageManager() : null;
            if (pckgMgr != null) {
                info = pckgMgr.getPackageInfo(pkgName, 0).versionName + "/" + pckgMgr.getPackageInfo(pkgName, 0).versionCode;
            }
        } catch (Throwable ex) {
            // Ignored; an empty string is returned.
        }

        return info;
    }

    /**
     * The timestamp is taken before the preferences check, so it is recorded even when
     * initialization stops early.
     */
    public static void onCreate() {
        mActivityCreatedTimestamp = System.currentTimeMillis();
        // Skip init if preferences are unavailable
        if (Engine.getPreferences() == null) {
            Logger.logError("Can't init: null prefs or context");
            return;
        }

        Logger.logInfo("BuildMode: RNN");
    }

    public static void appCrashed() {
        appCrashed = true;
    }

    public static boolean didAppCrash() {
        return appCrashed;
    }

    /**
     * Three-state cache: -1 means not yet asked, 1 means true and 0 means false; volatile so other
     * threads see the stored answer.
     */
    private static volatile byte chineseJurisdiction = -1;

    public static boolean IsChineseJurisdiction() {
        // Only a negative value triggers the native query, so after the first call the stored
        // answer is reused.
        if (chineseJurisdiction < 0) {
            chineseJurisdiction = (byte) (nativeIsChineseJurisdiction() ? 1 : 0);
        }

        return (chineseJurisdiction == 1);
    }

    public static String getLanguage(String fallbackLanguage) {
        String lang = nativeGameLanguage();

        // Use the fallback if the native request returned nothing.
        if (TextUtils.isEmpty(lang)) {
            // Covers both a null and an empty native result, since TextUtils.isEmpty checks for
            // both.
            lang = fallbackLanguage;
        }

        return lang;
    }

    public static String getCityId() {
        String city = nativeCityId();
        // A null or empty native city id is reported as "n/a".
        return TextUtils.isEmpty(city) ? "n/a" : city;
    }

    private static String getProcMemInfo() {
        final StringBuilder info = new StringBuilder();
        // Keeps at most the first three lines of /proc/meminfo. A read error is logged, and
        // whatever was appended before it is still returned.
        try {
            final BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"));
            String buf;
            int cnt = 0;
            while ((buf = br.readLine()) != null && cnt < 3) {
                info.append(buf);
                info.append('\n');
                ++cnt;
            }
            br.close();
        } catch (Exception e) {
            Logger.logError("Can't get meminfo: " + e.toString());
        }
        return info.toString();
    }

    /**
     * Picks the largest 1024-based unit the size reaches. 1536 gives exp 1 and "1.5K"; 5242880
     * gives exp 2 and "5.0M"; sizes under 1024 come back as whole bytes, such as "512 B".
     */
    private static String humanReadableSize(long size) {
        if (size < 1024) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(1024));
        // exp is at least 1 here because size is at least 1024, so charAt(exp - 1) starts at 'K'.
        return String.format("%.1f%s", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Formats usable, free and total space of the directory's file system, in that order,
     * separated by slashes.
     */
    private static String formatMemoryStr(final File d) {
        return humanReadableSize(d.getUsableSpace())
                + " / " + humanReadableSize(d.getFreeSpace())
                + " / " + humanReadableSize(d.getTotalSpace())
                ;
    }

    /**
     * Report lines in order: up to three /proc/meminfo lines, "Minfo: avail/total/threshold" in
     * bytes, "MLimit: heap limit in MB/memory class", then DataDir and ExtDir space triples, with
     * the ExtDir line ending in the removable and emulated flags. A null context skips the Minfo
     * and MLimit lines, and a directory that cannot be measured is written as "unknown".
     */
    public static String getSysMemInfo() {
        final StringBuilder info = new StringBuilder();
        info.append(getProcMemInfo());

        final Context ctx = Engine.getContext();
        if (ctx != null) {
            try {
                final ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(mi);
                    info.append("Minfo: ").append(mi.availMem).append('/').append(mi.totalMem).append('/').append(mi.threshold).append('\n');
                }
                // Some additional memory info.
                info.append("MLimit: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024);
                // The memory class is appended only when ActivityManager was obtained, so the line
                // may hold just the heap limit, for example "MLimit: 256".
                if (am != null) info.append('/').append(am.getMemoryClass());
                info.append('\n');
            } catch (Exception e) {
                Logger.logError("Can't get meminfo2: " + e.toString());
            }
        }

        final File dataDir = Environment.getDataDirectory();
        info.append("DataDir: ");
        if (dataDir != null && dataDir.exists()) {
            info.append(formatMemoryStr(dataDir));
        } else {
            info.append("unknown");
        }

        info.append("\nExtDir: ");
        // A null or empty external path and a path that does not exist both report "unknown".
        final String extStoragePath = Engine.getExternalStoragePath();
        if (!TextUtils.isEmpty(extStoragePath)) {
            final File d = new File(extStoragePath);
            if (d.exists()) {
                info.append(formatMemoryStr(d));
            } else {
                info.append("unknown");
            }
        } else {
            info.append("unknown");
        }

        // These flags come from Environment for the primary external storage, independent of the
        // path checked above.
        info.append("\tremovable: ").append(Environment.isExternalStorageRemovable())
                .append("\temulated: ").append(Environment.isExternalStorageEmulated())
                .append("\n")
                ;

        return info.toString();
    }

    public static long getActivityCreateTime() {
        return mActivityCreatedTimestamp;
    }

    /**
     * Returns the flag last passed to setPreserveGlContext, or true if it was never set.
     */
    public static boolean getPreserveGlContext() {
        return mPreserveGlContext;
    }

    public static void setPreserveGlContext(boolean preserve) {
        mPreserveGlContext = preserve;
    }

    ///=========================================================================
    /// Native.
    ///=========================================================================

    private static native boolean nativeIsChineseJurisdiction();
    private static native String nativeGameLanguage();
    private static native String nativeCityId();
    private static native boolean nativeIsSaving();
    private static native String nativeDeviceId();
    private static native String nativePublicIp();
    private static native String nativeCountryTagByIp();
    private static native String nativeGetRenderer();
    private static native String nativeCleanEmoji(String utf8);
    private static native String nativeGetPath(int id);

    /**
     * Declared public so other classes can call these natives directly; the private declarations
     * above are reachable only inside Misc.
     */
    public static native boolean nativeIsRunningUnderTeamcity();

    /**
     * getBuildAbi caches this value once the native libraries are loaded.
     */
    public static native String nativeBuildAbi();
    public static native String nativeBuildDate();
    public static native String nativeBuildTime();

    /**
     * Returns an empty string without consulting nativeDeviceId.
     */
    public static String uniqueDeviceIdentifier() {
        return "";
    }

    public static String getCountryTagByIp() {
        return nativeCountryTagByIp();
    }

    public static String getPublicIp() {
        return nativePublicIp();
    }

    public static String getRenderer() {
        return nativeGetRenderer();
    }

    /**
     * id is expected to be one of the PATH_ID_* constants; the lookup itself happens in native
     * code.
     */
    public static String getPath(final int id) {
        return nativeGetPath(id);
    }

    public static String cleanEmoji(String utf8) {
        return nativeCleanEmoji(utf8);
    }

    ///=========================================================================
    /// EXTRA
    ///=========================================================================

    public static void openNotificationSettings() {
        // The work is posted to the UI thread. If no activity is available, or it is destroyed by
        // the time the task runs, nothing is launched.
        Engine.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = Engine.getActivity();
                if (activity != null && !activity.isDestroyed()) {
                    final Intent i = new Intent();
                    // The package is supplied both in the app_package and app_uid extras and under
                    // the android.provider.extra.APP_PACKAGE key, so a settings screen reading
                    // either form can find the app.
                    i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    i.putExtra("app_package", getPackageName());
                    i.putExtra("app_uid", Engine.getActivity().getApplicationInfo().uid);
                    i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    activity.startActivity(i);
                }
            }
        });
    }

    ///=========================================================================

    public static String getBuildAbi() {
        // Native libraries may not be loaded yet.
        if (cachedBuildAbi == null) {
            // When the libraries are not loaded, the method returns "" and leaves the cache null,
            // so a later call retries. Once the cache is set, it is returned without another
            // native call.
            if (!NativeThread.getInstance().isLibrariesLoaded()) {
                Logger.logError("getBuildAbi was called too early.");
                return "";
            }
            cachedBuildAbi = nativeBuildAbi();
        }
        return cachedBuildAbi;
    }
}
