/*
 * Hosts a WebViewPopup in its own activity when a fixed orientation is requested. It reads the
 * popup instance id and orientation from extras set by WebViewPopup.show, applies the orientation
 * and routes back presses to WebViewPopup.onBackPressed.
 */
package com.sylarix.engine;

import android.os.Bundle;
import android.view.KeyEvent;

public class WebViewPopupActivity extends LifeCycleActivity {
    public static final String ORIENTATION_ID = "orientation";
    public static final String WEBVIEWPOPUP_INSTANCE_ID = "webviewpopup_instance_id";
    public static final int INVALID_ORIENTATION = -1;

    private long mWebViewPopupInstanceId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because the lifecycle callback's onActivityCreated runs
        // during it and needs the id; a missing extra gives 0.
        mWebViewPopupInstanceId = getIntent().getLongExtra(WEBVIEWPOPUP_INSTANCE_ID, 0);
        super.onCreate(savedInstanceState);
        int desiredOrientation = getIntent().getIntExtra(ORIENTATION_ID, INVALID_ORIENTATION);


        if (desiredOrientation != INVALID_ORIENTATION) {
            // The raw value is mapped through EngineActivity before it is applied.
            desiredOrientation = EngineActivity.getUserActivityOrientation(desiredOrientation);
            setRequestedOrientation(desiredOrientation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity here; closing the popup finishes it.
        WebViewPopup.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed so the popup handles it and the default back action never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            WebViewPopup.onBackPressed();
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public long getWebViewPopupInstanceId() {
        return mWebViewPopupInstanceId;
    }
}
