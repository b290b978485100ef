/*
 * Shows a full-screen splash layout on top of the engine activity's parent frame layout, and fades
 * it out once three things hold: preloading is reported done, at least SPLASH_SHOW_TIME ms have
 * passed, and the activity is active. showSplash resets the elapsed time on the UI thread, adds
 * the view and starts a timer. Each timer tick counts time and calls hideSplash when all
 * conditions hold, and preloadDone can also call it directly. hideSplash stops the timer and
 * starts a one-second fade, after which onAnimationEnd removes the view. All state is static, so
 * at most one splash exists at a time.
 */
package com.sylarix.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.cyledor.township.R;
import com.sylarix.engine.Engine;
import com.sylarix.engine.EngineActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashView extends FrameLayout {
    /**
     * The one attached splash. Null means none is shown, and it stays set during the fade until
     * onAnimationEnd clears it.
     */
    private static SplashView view;
    /**
     * True while the fade runs, so repeated hide requests do not restart the animation.
     */
    private static boolean hiding = false;

    private final static String TAG = "SplashView";
    /**
     * Volatile because the timer thread adds to this while showSplash and preloadDone read or
     * reset it from other threads.
     */
    private static volatile int waitTime = 0;
    private static volatile boolean preloadDone = false;
    private static Timer timer;
    private  static int SPLASH_SHOW_TIME = 3000;
    private  static int CHECK_INTERVAL = 1000;

    public SplashView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.splash_layout, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        hiding = false;
    }

    private static void Show() {
        EngineActivity activity = Engine.getActivity();
        // The null check keeps a second showSplash call from stacking another splash over the
        // first one.
        if (view == null && activity != null) {
            Log.d(TAG, "Show");
            hiding = false;
            view = new SplashView(activity);
            activity.GetParentFramelayout().addView(view);
        }
    }

    private static void Hide() {
        if (view != null && !hiding) {
            Log.d(TAG, "Hide");
            AlphaAnimation anim = new AlphaAnimation(1, 0);
            // With fill-after the view stays fully transparent between the fade's end and its
            // removal, instead of popping back to opaque.
            anim.setDuration(1000);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            view.startAnimation(anim);
            hiding = true;
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        // Posting defers the removal until after this animation callback has returned. A failure
        // to remove, such as having no current activity, is only logged, and the static state is
        // still reset so a later showSplash can add a fresh view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                try {
                    Engine.getActivity().GetParentFramelayout().removeView(view);
                } catch (Exception e) {
                    Log.e(TAG, "exception: " + e.getMessage());
                }
                view = null;
                hiding = false;
                Log.d(TAG, "onAnimationEnd");
            }
        });

    }

    private static boolean appIsActive() {
        return Engine.getActivity() != null && Engine.getActivity().isActive();
    }

    private static void startHideTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A daemon timer, so its thread does not keep the process alive. Any earlier timer was
        // cancelled just above, so only one timer counts time.
        timer = new Timer(true);
        // The first tick runs after one interval, and it adds before checking. waitTime reads
        // 1000, 2000, 3000, so the 3000 ms limit is met on the third tick, 3 s after start. Hiding
        // also needs preloadDone and an active activity.
        timer.schedule(new TimerTask() {
            public void run() {
                waitTime += CHECK_INTERVAL;
                if (preloadDone && waitTime >= SPLASH_SHOW_TIME && appIsActive()) {
                    hideSplash();
                }
            }
        }, CHECK_INTERVAL, CHECK_INTERVAL);
    }

    public static void preloadDone() {
        Log.i(TAG, "preloadDone");
        preloadDone = true;

        // Hides at once if the timer already passed the limit, instead of waiting up to one more
        // interval. For example, at waitTime 5000 the fade starts now.
        if (waitTime >= SPLASH_SHOW_TIME && appIsActive()) {
            hideSplash();
        }
    }

    public static void showSplash() {
        EngineActivity activity = Engine.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The count is reset before the timer starts, so each showing waits the full time
                // again.
                waitTime = 0;
                Show();
                startHideTimer();
            }
        });
    }

    public static void hideSplash() {
        // Cancelling first stops further ticks, so a call made from the timer's own tick ends the
        // counting too.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        EngineActivity activity = Engine.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Hide after " + waitTime / 1000 + "s.");
                Hide();
            }
        });
    }

    /**
     * Also true during the fade, since view is only cleared after the animation ends.
     */
    public static boolean isVisible() {
        return view != null;
    }
}
