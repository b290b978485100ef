package com.sylarix.engine;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.sylarix.lib.UrlHandler;
import com.sylarix.township.lib.Misc;

/**
 * The game's activity: a parent frame layout holding the engine's GL view, with popups and the
 * splash added over it. It hands back presses, results, new intents, low memory and immersive mode
 * to the registered ad modules.
 */
public class EngineActivity extends LifeCycleActivity {
    /** True between onStart and onStop. */
    public boolean isVisible = false;
    private volatile boolean mActive = false;

    private FrameLayout mFrameLayout = null;
    private View mGLView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final String name = getClass().getSimpleName();
        Profiler.onActivityOnCreateBegin(name);
        // Registered before super.onCreate, so lifecycle callbacks already see this activity.
        Engine.setActivity(this);
        super.onCreate(savedInstanceState);
        Misc.onCreate();

        Profiler.onNativeOnCreateBegin();
        mFrameLayout = new FrameLayout(this);
        // The native engine draws into this surface.
        mGLView = new SurfaceView(this);
        mFrameLayout.addView(mGLView);
        setContentView(mFrameLayout);
        Profiler.onNativeOnCreateEnd();

        UrlHandler.handelDeeplinkUri(getIntent().getData());
        Profiler.onActivityOnCreateEnd(name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActive = true;
    }

    @Override
    protected void onPause() {
        mActive = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (Engine.getActivity() == this) {
            Engine.setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (Advertising.Interface advertising : Advertising.getInterfaces()) {
            advertising.onNewIntent(intent);
        }
        UrlHandler.handelDeeplinkUri(intent.getData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Advertising.Interface advertising : Advertising.getInterfaces()) {
            if (advertising.onActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    /** An open web popup, then the ad modules, may consume the press. */
    @Override
    public void onBackPressed() {
        if (WebViewPopup.onBackPressed()) {
            return;
        }
        for (Advertising.Interface advertising : Advertising.getInterfaces()) {
            if (advertising.onBackPressed(this)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (Advertising.Interface advertising : Advertising.getInterfaces()) {
            advertising.onLowMemory();
        }
    }

    /** The game runs immersive (system bars hidden) whenever it has focus. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            for (Advertising.Interface advertising : Advertising.getInterfaces()) {
                advertising.setImmersiveMode(true);
            }
        }
    }

    /** True between onResume and onPause. */
    public boolean isActive() {
        return mActive;
    }

    public FrameLayout GetParentFramelayout() {
        return mFrameLayout;
    }

    public View getGLView() {
        return mGLView;
    }

    /**
     * Maps an orientation to its form that respects the user's rotation lock, for example
     * SCREEN_ORIENTATION_SENSOR_LANDSCAPE to SCREEN_ORIENTATION_USER_LANDSCAPE. Others stay as given.
     */
    public static int getUserActivityOrientation(int orientation) {
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
            default:
                return orientation;
        }
    }
}
