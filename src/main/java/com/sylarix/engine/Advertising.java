package com.sylarix.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ad modules registered here get the events of the engine activity that activity lifecycle
 * callbacks do not carry.
 */
public class Advertising {
    public interface Interface extends Application.ActivityLifecycleCallbacks {
        void onLowMemory();

        /** Returns true when the press is consumed. */
        boolean onBackPressed(Activity activity);

        /** Returns true when the result is consumed. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);

        void onNewIntent(Intent intent);

        void setImmersiveMode(boolean immersiveMode);
    }

    private static final List<Interface> interfaces = new CopyOnWriteArrayList<>();

    public static void register(Interface advertising) {
        interfaces.add(advertising);
    }

    static List<Interface> getInterfaces() {
        return interfaces;
    }
}
