/*
 * Tests AnyMisc's static helpers under Robolectric. The help page must appear as a WebView loading
 * an asset, and the ICP link must start a browser intent. A notice dialog is shown only for a
 * number higher than any seen before. A debug label is updated after a delay from a stored user
 * id. trackIAP must log its purchase events and prices under CkLog. Tests that need the game
 * activity build one with Robolectric first. Two helpers support the checks: one searches the view
 * tree for a WebView, the other joins everything logged under CkLog.
 */
package com.sylarix.township;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylarix.engine.Engine;
import com.sylarix.testing.Host;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.sylarix.township.lib.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnyMiscTest {

    /**
     * Searches depth first and returns the first WebView in child order, or null; for a view that
     * is not a ViewGroup the loop does not run.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Messages come back in logging order, one per line, so endsWith checks the most recent
     * message.
     */
    private static String logs() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CkLog")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** Start movies, the help page (asset) over the game and the ICP page in the browser. */
    @Test
    public void moviesAndPages() throws Exception {
        assertTrue(AnyMisc.isShowStartMovies());
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        AnyMisc.showHelp();
        // The WebView need not be present when showHelp returns, so the test polls for up to 5 s
        // while running the main looper.
        assertTrue(Host.idleUntil(() -> findWebView(game.GetParentFramelayout()) != null, 5000));
        assertEquals("file:///android_asset/help/help-zh.html",
                shadowOf(findWebView(game.GetParentFramelayout())).getLastLoadedUrl());

        AnyMisc.showAppICP();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", browser.getDataString());
    }

    /** A notice shows once per higher number; the same or a lower number shows nothing. */
    @Test
    public void noticeShownOncePerHigherNumber() {
        // Only the build is needed here; the dialogs are read back through ShadowAlertDialog, not
        // through this activity.
        Robolectric.buildActivity(CyleDorActivity.class).setup();
        AnyMisc.showNoticeDialog("公告", "维护通知", 3);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护通知", shadowOf(first).getMessage().toString());
        AnyMisc.showNoticeDialog("公告", "维护通知", 3);
        AnyMisc.showNoticeDialog("公告", "旧通知", 2);
        // Number 3 a second time and the lower number 2 both left the latest dialog unchanged.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        AnyMisc.showNoticeDialog("公告", "新通知", 4);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The debug label shows the channel's user id after 5 s; with none it keeps its placeholder. */
    @Test
    public void debugUserIdLabel() throws Exception {
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // commit() writes the value before getDebugUserId is called.
        Engine.getPreferences().edit().putString("debug_userId", "u123456").commit();
        TextView label = AnyMisc.getDebugUserId(game);
        game.GetParentFramelayout().addView(label);
        assertEquals("调试读取数据", label.getText().toString());
        // The looper clock is moved 5 s first for the delayed update, then polled in real time in
        // case the text is set from another thread.
        Host.idleFor(5000);
        assertTrue(Host.idleUntil(() -> "调试UserId:u123456".equals(label.getText().toString()), 5000));

        Engine.getPreferences().edit().remove("debug_userId").commit();
        TextView none = AnyMisc.getDebugUserId(game);
        game.GetParentFramelayout().addView(none);
        Host.idleFor(5000);
        // Gives a possible background update 500 ms of real time before checking that the
        // placeholder text stayed.
        Host.idleUntil(() -> false, 500);
        assertEquals("调试读取数据", none.getText().toString());
    }

    /** trackIAP: coin, cash and pack events at the store price, else the USD default; errors logged. */
    @Test
    public void trackIapEventsAndPrices() {
        ShadowLog.setLoggable("CkLog", Log.DEBUG);
        AnyMisc.trackIAP("o1", "tcoins1", "coins", 6, 10);
        assertTrue(logs().contains("购买金币:coins"));
        // With no store price and no currency set, the log is expected to show the 0.99 USD
        // defaults.
        assertTrue(logs().contains("getSku:tcoins1, getPrice:0.99, getCurrencyCode:USD"));

        Settings.iap.setCurrencyCode("CNY");
        Settings.iap.setPrice("tcash1", 12.0);
        try {
            // Called with the mixed-case SKU TCash1; the log is expected to show the lowercase
            // tcash1 and the price set for it.
            AnyMisc.trackIAP("o2", "TCash1", "cash", 12, 10);
            assertTrue(logs().contains("购买绿钞:cash"));
            assertTrue(logs().contains("getSku:tcash1, getPrice:12.0, getCurrencyCode:CNY"));
        } finally {
            // Done in finally, so later calls and tests see no currency set even if an assertion
            // above fails.
            Settings.iap.setCurrencyCode(null);
        }

        AnyMisc.trackIAP("o3", "tcoinspack1", "pack", 6, 10);
        assertTrue(logs().contains("购买金币礼包:tcoinspack1"));
        AnyMisc.trackIAP("o4", "tcashpack1", "pack", 12, 10);
        assertTrue(logs().contains("购买绿钞礼包:tcashpack1"));

        // A SKU matching none of the known products is expected to end the log with the error
        // line.
        AnyMisc.trackIAP("o5", "unknown", "coins", 6, 10);
        assertTrue(logs().endsWith("trackIap error\n"));
    }
}
