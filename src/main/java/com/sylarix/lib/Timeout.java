package com.sylarix.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer for a displayed ad. If it is not cancelled within the time, the ad counts as not
 * shown: the listener hears finish-play and then failed, as display() reports when nothing is shown.
 */
public class Timeout {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTask;

    public synchronized void start(final String type, final ISylarixAdListener listener, int millis) {
        cancel();
        mTask = new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdFinishPlay(type);
                listener.onVideoAdFailed(type);
            }
        };
        mHandler.postDelayed(mTask, millis);
    }

    public synchronized void cancel() {
        if (mTask != null) {
            mHandler.removeCallbacks(mTask);
            mTask = null;
        }
    }
}
