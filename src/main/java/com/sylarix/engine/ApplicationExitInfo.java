/*
 * Reads Android's record of past process exits and reports the newest one after a given time. On
 * API level R and above, getExitInfo queries ActivityManager through Engine.getContext(), keeps
 * the latest record past the threshold and wraps it in a Result with its time in seconds;
 * otherwise the default Result holds the -1 sentinels.
 */
package com.sylarix.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class ApplicationExitInfo {
    static final int IMPORTANCE_NONE = -1;
    static final int REASON_NONE = -1;

    public static class Result
    {
        final int reason;
        final int importance;
        final String description;
        final long time;

        public Result()
        {
            reason = REASON_NONE;
            importance = IMPORTANCE_NONE;
            time = 0;
            description = null;
        }

        public Result(android.app.ApplicationExitInfo info)
        {
            reason = info.getReason();
            importance = info.getImportance();
            // Milliseconds become seconds to match old_time, e.g. 1500 ms gives 1.
            time = info.getTimestamp() / 1000;
            description = info.getDescription();
        }
    }

    public static boolean isAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    // Returns the most recent exit record newer than old_time (seconds).
    public static Result getExitInfo(long old_time)
    {
        android.app.ApplicationExitInfo result = null;
        if(isAvailable())
        {
            // Raising lTime on each match means only strictly newer records replace result, so the
            // latest wins; e.g. old_time 5 starts at 5000 ms.
            long lTime = old_time * 1000;
            ActivityManager activityManager = (ActivityManager) Engine.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Null package, pid 0 and limit 0 ask for every exit record of the calling app.
            for (android.app.ApplicationExitInfo item:
                    activityManager.getHistoricalProcessExitReasons(null, 0, 0)) {
                if(item.getTimestamp() > lTime)
                {
                    lTime = item.getTimestamp();
                    result = item;
                }
            }
        }
        return result != null ? new Result(result) : new Result();
    }
}
