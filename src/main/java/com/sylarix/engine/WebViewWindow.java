package com.sylarix.engine;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

public class WebViewWindow {
    /**
     * In-memory page data for one URL, answered when the web view requests that URL.
     */
    public static class LocalFile {
        private String mUrl = null;
        private byte[] mData = null;

        public void set(String url, byte[] data) {
            mUrl = url;
            mData = data;
        }

        /** Returns null when no data is registered for the requested URL. */
        public WebResourceResponse get(Uri uri) {
            if (mData == null || uri == null || !uri.toString().equals(mUrl)) {
                return null;
            }
            return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(mData));
        }
    }
}
