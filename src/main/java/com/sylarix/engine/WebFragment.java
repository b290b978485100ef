package com.sylarix.engine;

/**
 * Shows one web page over the game through an embedded WebViewPopup. The page is opened by Java
 * code, not by the engine, so its native callbacks carry instance id 0.
 */
public class WebFragment {
    public static void showUI(String url) {
        new WebViewPopup(0, 0, 0, WebViewPopupActivity.INVALID_ORIENTATION).show(url, null, null);
    }
}
