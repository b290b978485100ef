package com.sylarix.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import java.util.Iterator;

public class EngineApplication extends MultiDexApplication {

    /// Cold start mode - the first activity is created before the main looper has run a posted task.
    static final int START_MODE_COLD = 0;

    /// Warm start mode - the first activity is created after the main looper has run a posted task.
    static final int START_MODE_WARM = 1;

    @Override
    public void onCreate() {
        // Secondary processes of the app only get the base initialization; engine setup and native
        // libraries run in the default process alone.
        if (!isRunningDefaultProcess()) {
            super.onCreate();
            return;
        }

        try (Tracy.Zone zone = Tracy.zone()) {
            Profiler.onApplicationOnCreate("EngineApplication");

            super.onCreate();
            Engine.setApplicationContext(this);
            detectStartMode();

            // On a failed native load, returning here closes the zone and skips the listeners and
            // nativeOnApplicationCreated below.
            if (!NativeThread.getInstance().loadNativeLibraries())
                return;

            Engine.registerThermalStatusListener();
            Engine.requestAdvertisingId();
            Engine.enableTls12();
        }
        // Runs after the profiling zone closes, so it is not counted in it.
        Engine.nativeOnApplicationCreated();
    }

    /**
     * Returns if app is running in default (main) process.
     */
    protected boolean isRunningDefaultProcess() {
        return getPackageName().equals(getRunningProcessName());
    }

    /**
     * Returns process name of current application process.
     */
    protected String getRunningProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return getProcessName();

        // if SDK < 28
        final int processId = android.os.Process.myPid();
        final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final Iterator<ActivityManager.RunningAppProcessInfo> procIterator = manager.getRunningAppProcesses().iterator();
        while (procIterator.hasNext()) {
            final ActivityManager.RunningAppProcessInfo processInfo = procIterator.next();
            if (processInfo.pid == processId)
                return processInfo.processName;
        }

        // Null when no entry matches this pid; isRunningDefaultProcess then returns false.
        return null;
    }

    static class DetectStartData {
        public boolean alreadyStarted = false;
        public boolean activityCreated = false;
        /**
         * Built on the thread running onCreate, the main thread, so posts go to the main looper.
         */
        final Handler handler = new Handler();
    }

    /**
     * Detects cold or warm start: the start is warm if the task posted to the main handler
     * has already run when the first activity is created.
     */
    private void detectStartMode() {
        final DetectStartData data = new DetectStartData();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The callbacks stay registered for the app's lifetime, so this flag limits the
                // report to the first activity.
                if (!data.activityCreated) {
                    data.activityCreated = true;

                    // only the first created activity reports the start mode
                    onApplicationStartMode(data.alreadyStarted ? START_MODE_WARM : START_MODE_COLD);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Registered before posting: an activity created within the current main-looper message
        // still sees alreadyStarted false and reports cold.
        data.handler.post(new Runnable() {
            @Override
            public void run() {
                data.alreadyStarted = true;
            }
        });
    }

    private void onApplicationStartMode(int mode) {
        // The native callback must run on the GL thread, not the main thread.
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Engine.nativeOnApplicationStartMode(mode);
            }
        });
    }
}
