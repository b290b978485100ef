// Stand-in for the vivo ad service: loads a reward video when asked, "shows" it (nothing is drawn) and reports what happens.
package com.vivo.mobilead.stub;

import android.os.Handler;
import android.os.Looper;

public class VivoRewardVideo {
    public interface Listener {
        void onAdLoaded();
        void onAdShown();
        void onAdClicked();
        void onAdReward();
        void onAdClosed();
    }

    // How long a shown video plays before it rewards and closes by itself.
    public static final long PLAY_MILLIS = 3000;

    private static VivoRewardVideo sShowing;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Listener mListener;
    private boolean mLoaded;

    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            finish(true);
        }
    };

    public VivoRewardVideo(Listener listener) {
        mListener = listener;
    }

    // Answers onAdLoaded on the main thread.
    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    // A loaded video is used up by showing it; with none loaded nothing happens.
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        sShowing = this;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShown();
                mHandler.postDelayed(mEnd, PLAY_MILLIS);
            }
        });
    }

    // The video on screen, or null.
    public static VivoRewardVideo showing() {
        return sShowing;
    }

    // The user taps the video on screen.
    public void click() {
        if (sShowing == this) {
            mListener.onAdClicked();
        }
    }

    // The user closes the video before it has played out: no reward.
    public void close() {
        finish(false);
    }

    private void finish(boolean rewarded) {
        if (sShowing != this) {
            return;
        }
        sShowing = null;
        mHandler.removeCallbacks(mEnd);
        if (rewarded) {
            mListener.onAdReward();
        }
        mListener.onAdClosed();
    }
}
