/*
 * Passes a deep-link URI's string form to native code on the GL thread. Null URIs and empty
 * strings are skipped, and the _DisableHandleDeeplinkUri_ preference turns handling off.
 */
package com.sylarix.lib;

import android.net.Uri;
import android.util.Log;

import com.sylarix.engine.Engine;
import com.sylarix.township.lib.Utils;

public class UrlHandler {
    private final static String TAG = "UrlHandler";

    public static void handelDeeplinkUri(Uri uri) {
        if(uri == null ) {
            return;
        }

        // deeplink handling can be disabled by a preference
        if(Utils.getSharedPreferencesBool("_DisableHandleDeeplinkUri_", false)) {
            return;
        }

        final String url = uri.toString();
        Log.d(TAG, "Processing deeplink uri: " + uri.toString());

        // Only non-empty URLs are queued for native code.
        if(!url.isEmpty()) {
            Engine.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Engine.nativeOnUrlActivate(url);
                }
            });
        }
    }
}
