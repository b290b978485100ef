/*
 * Logs startup timing milestones in milliseconds on the uptime clock, through Logger. All state is
 * static and shared. Each hook computes its delta from a timestamp stored by an earlier hook, so
 * the expected order is application onCreate, then native libraries load begin and end, then
 * native onCreate begin and end. Activity begin and end calls come after application onCreate. If
 * an earlier hook never ran, its stored value is still 0 and the logged delta is the raw uptime.
 */
package com.sylarix.engine;

import android.os.Build;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Profiler
{
    private static final String TAG = "[Profiler] ";

    /**
     * Keyed by activity name; a repeated begin overwrites the earlier timestamp, and entries are
     * never removed.
     */
    private static Map<String, Long> activityOnCreate = new HashMap<>();

    private static volatile long applicationOnCreateTime = 0;
    private static long nativeLibrariesLoadBegin = 0;
    private static long nativeLibrariesLoadEnd = 0;
    private static long nativeOnCreate = 0;

    private static String applicationOnCreateSource;

    public static void onApplicationOnCreate(String source)
    {
        long current_time = getTime();

        // Later calls measure from the first call, while the label names the previous source.
        // Example: the process starts at 1000 ms and the first call comes at 1250, logging 250; a
        // second call at 1300 logs 50.
        if (applicationOnCreateTime == 0)
        {
            applicationOnCreateTime = current_time;

            // getStartUptimeMillis requires API level 24, so older devices skip this first log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                long process_start_time = android.os.Process.getStartUptimeMillis();
                logDeltaTime("Start to " + source + ".onCreate", current_time - process_start_time);
            }
        }
        else
        {
            logDeltaTime(applicationOnCreateSource + ".onCreate to " + source + ".onCreate",
                    current_time - applicationOnCreateTime);
        }

        applicationOnCreateSource = source;
    }

    public static void onActivityOnCreateBegin(String activity)
    {
        long current_time = getTime();
        activityOnCreate.put(activity, current_time);

        logDeltaTime("Application.onCreate to " + activity + ".onCreate",
                current_time - applicationOnCreateTime);
    }

    public static void onActivityOnCreateEnd(String activity)
    {
        long current_time = getTime();
        Long begin_ts = activityOnCreate.get(activity);

        // An end call with no matching begin logs nothing.
        if (begin_ts != null)
            logDeltaTime(activity + ".onCreate duration", current_time - begin_ts);
    }

    public static void onNativeLibrariesLoadBegin()
    {
        nativeLibrariesLoadBegin = getTime();
        logDeltaTime("Application.onCreate to native libraries load",
                nativeLibrariesLoadBegin - applicationOnCreateTime);
    }

    public static void onNativeLibrariesLoadEnd()
    {
        nativeLibrariesLoadEnd = getTime();
        logDeltaTime("Native libraries load duration",
                nativeLibrariesLoadEnd - nativeLibrariesLoadBegin);
    }

    public static void onNativeOnCreateBegin()
    {
        nativeOnCreate = getTime();
        logDeltaTime("Native libraries load end to nativeOnCreate",
                nativeOnCreate - nativeLibrariesLoadEnd);
    }

    public static void onNativeOnCreateEnd()
    {
        long current_time = getTime();
        logDeltaTime("nativeOnCreate duration", current_time - nativeOnCreate);
    }

    private static void logDeltaTime(String label, long delta_time)
    {
        Logger.logInfo(TAG + label + ": " + delta_time + " ms");
    }

    private static long getTime()
    {
        // Uses the same uptime clock as getStartUptimeMillis, so the deltas against process start
        // are comparable.
        return SystemClock.uptimeMillis();
    }
}
