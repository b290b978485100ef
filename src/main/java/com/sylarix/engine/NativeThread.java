package com.sylarix.engine;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The engine's own thread (the GL thread): loads the native library and runs the work that
 * Engine.runOnGLThread posts to it.
 */
public class NativeThread extends HandlerThread {
    private static NativeThread instance = null;

    private Handler mHandler;
    private volatile boolean mLibrariesLoaded = false;

    private NativeThread() {
        super("NativeThread");
    }

    /** Starts the thread once, on the first call. */
    public static synchronized NativeThread getInstance() {
        if (instance == null) {
            instance = new NativeThread();
            instance.start();
            instance.mHandler = new Handler(instance.getLooper());
        }
        return instance;
    }

    public boolean loadNativeLibraries() {
        Profiler.onNativeLibrariesLoadBegin();
        try {
            System.loadLibrary("township");
            mLibrariesLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            Logger.logError("Can't load native libraries: " + e.getMessage());
        }
        Profiler.onNativeLibrariesLoadEnd();
        return mLibrariesLoaded;
    }

    public boolean isLibrariesLoaded() {
        return mLibrariesLoaded;
    }

    void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
