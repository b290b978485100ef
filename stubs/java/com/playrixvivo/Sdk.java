// Stand-in for the channel SDK's Sdk (com.playrixvivo): init answers success; exit answers through the exit notifier.
package com.playrixvivo;

import android.app.Activity;
import android.content.Intent;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().initNotifier.onSuccess();
            }
        });
    }

    // The channel's exit confirmation stands accepted: the user leaves and is signed out.
    public void exit(Activity activity) {
        User.getInstance().current = null;
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().exitNotifier.onSuccess();
            }
        });
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }
}
