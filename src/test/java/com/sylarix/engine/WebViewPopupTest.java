/*
 * Tests the web-page popup two ways: embedded in the game activity's frame layout, and opened as
 * its own activity with a fixed orientation. Each test builds a fresh engine activity and creates
 * popups under numeric ids. It drives the WebView's client callbacks and its JavaScript bridge
 * through Robolectric shadows, then checks the engine calls recorded after a mark taken at the
 * start. The WebView only appears once the main looper has run. Back presses go to the game
 * activity: the page goes back in its history while it can, and otherwise the popup closes.
 */
package com.sylarix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.AnyMisc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Web pages over the game (embedded) and in their own activity (fixed orientation). */
@RunWith(RobolectricTestRunner.class)
public class WebViewPopupTest {
    /**
     * Only compared, never fetched: the shadow WebView just records the URL it was asked to load.
     */
    private static final String URL = "https://pages.example/a";
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own activity
     * and frame.
     */
    private final EngineActivity game = Robolectric.buildActivity(EngineActivity.class).setup().get();
    private final ViewGroup frame = game.GetParentFramelayout();

    /**
     * Polls for up to 2 s, running the main looper, and fails the test if no view with the webview
     * id appears. findViewById returns the first match in the tree, so with two popups this finds
     * the earlier one.
     */
    private WebView shown() throws InterruptedException {
        assertTrue(Host.idleUntil(() -> frame.findViewById(R.id.webview) != null, 2000));
        return frame.findViewById(R.id.webview);
    }

    @Test
    public void embeddedPageTalksToEngine() throws Exception {
        int mark = EngineLog.mark();
        // The id 7 leads every engine call checked below. With zero size and this orientation the
        // popup goes into the game's frame, not into an activity.
        WebViewPopup popup = new WebViewPopup(7, 0, 0, WebViewPopupActivity.INVALID_ORIENTATION);
        // "bridge" is the JavaScript interface name fetched back below. Null data means nothing is
        // served locally.
        popup.show(URL, "bridge", null);
        WebView web = shown();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());

        // Robolectric's WebView loads nothing, so the client callbacks are called by hand; each
        // should produce exactly one engine call.
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, URL, null);
        client.onPageFinished(web, URL);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup failed", URL);
        Object bridge = shadow.getJavascriptInterface("bridge");
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, "hello");
        popup.evaluateJavascript(42, "1+1");
        // Completing the callback with "2" pairs script request 42 with popup 7, giving
        // "onEvaluateScriptResult 7 42 2".
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        // Awaiting this call first gives the posted calls time to run; the loop after it checks
        // only that each call is present, not their order.
        assertTrue(EngineLog.await(mark, "onEvaluateScriptResult 7 42 2", 3000));
        for (String call : new String[] {"onShowWebPage 7", "onPageLoadStarted 7 " + URL, "onPageLoadFinished 7 " + URL,
                "onError 7 host lookup failed", "onScriptMessage 7 hello"}) {
            assertTrue(call, EngineLog.since(mark).contains(call));
        }

        // Title, page visibility and spinner are set independently; hiding the page leaves the
        // spinner to be shown on its own.
        popup.setTitle("Notice");
        popup.hidePage();
        popup.showSpinner();
        View spinner = frame.findViewById(R.id.web_load_spinner);
        assertEquals("Notice", ((TextView) frame.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        popup.showPage();
        popup.hideSpinner();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());

        // While the page can go back, a back press goes back once and the popup stays open.
        shadow.setCanGoBack(true);
        game.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertNotNull(frame.findViewById(R.id.webview));
        // With no history left, the back press closes the popup, reports the close, and leaves the
        // game activity running.
        shadow.setCanGoBack(false);
        game.onBackPressed();
        // A condition that is never true just runs the looper for 100 ms, so the posted removal
        // happens before the check.
        Host.idleUntil(() -> false, 100);
        assertNull(frame.findViewById(R.id.webview));
        assertTrue(EngineLog.await(mark, "onCloseWebPage 7", 3000));
        assertFalse(game.isFinishing());
    }

    /** Embedded popups each keep their own container; a popup closed before it was shown lets go of back presses. */
    @Test
    public void embeddedPopupsStayApartAndClosingAlwaysLetsGo() throws Exception {
        int mark = EngineLog.mark();
        WebViewPopup first = new WebViewPopup(21, 0, 0, WebViewPopupActivity.INVALID_ORIENTATION);
        first.show(URL, null, null);
        WebView firstWeb = shown();
        // Children are counted after the first popup is shown, so any new child must be the second
        // popup's container.
        int containers = frame.getChildCount();
        WebViewPopup second = new WebViewPopup(22, 0, 0, WebViewPopupActivity.INVALID_ORIENTATION);
        second.show(URL + "/2", null, null);
        assertTrue(Host.idleUntil(() -> frame.getChildCount() > containers, 2000));
        // The newest child is taken as the second container; searching the whole frame would find
        // the first WebView instead.
        ViewGroup secondContainer = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(Host.idleUntil(() -> secondContainer.findViewById(R.id.webview) != null, 2000));
        assertEquals(URL + "/2", shadowOf((WebView) secondContainer.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(firstWeb.isAttachedToWindow());

        // Closing one popup removes only its own container and reports only its own id.
        second.close();
        assertTrue(EngineLog.await(mark, "onCloseWebPage 22", 3000));
        assertNull(secondContainer.getParent());
        assertTrue(firstWeb.isAttachedToWindow());
        assertFalse(EngineLog.since(mark).contains("onCloseWebPage 21"));
        first.close();

        // A popup closed before it was ever shown still reports its close.
        WebViewPopup unshown = new WebViewPopup(23, 0, 0, WebViewPopupActivity.INVALID_ORIENTATION);
        unshown.close();
        assertTrue(EngineLog.await(mark, "onCloseWebPage 23", 3000));
        // The back press afterwards must not reach that popup again.
        game.onBackPressed();
        Host.idleUntil(() -> false, 300);
        // split with limit -1 keeps trailing empty parts, so parts minus one counts the
        // occurrences: "a onCloseWebPage 23\n" splits in two, giving 1.
        assertEquals(1, EngineLog.since(mark).split("onCloseWebPage 23", -1).length - 1);
    }

    @Test
    public void fixedPageServesLocalData() throws Exception {
        int mark = EngineLog.mark();
        // A 300 by 200 size with a real orientation makes the popup start its own activity; the
        // test builds it from the intent the game recorded.
        WebViewPopup popup = new WebViewPopup(8, 300, 200, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        popup.show(URL, null, "<p>local</p>".getBytes("UTF-8"));
        WebViewPopupActivity window = Robolectric.buildActivity(WebViewPopupActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> window.findViewById(R.id.webview) != null, 2000);
        // The activity asks for the user-landscape variant of the orientation it was given.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, window.getRequestedOrientation());

        WebView web = window.findViewById(R.id.webview);
        // The given width is applied to the WebView's grandparent, not to the WebView itself.
        assertEquals(300, ((View) web.getParent().getParent()).getLayoutParams().width);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The given bytes are served only for the page's own URL; any other request returns null,
        // and the WebView loads it itself.
        assertEquals("<p>local</p>", new String(client.shouldInterceptRequest(web, URL).getData().readAllBytes(), "UTF-8"));
        assertNull(client.shouldInterceptRequest(web, URL + ".css"));
        assertTrue(EngineLog.await(mark, "onShowWebPage 8", 3000));

        // With no history, back finishes the popup activity and reports the close.
        window.onBackPressed();
        assertTrue(Host.idleUntil(window::isFinishing, 1000));
        assertTrue(EngineLog.await(mark, "onCloseWebPage 8", 3000));
    }

    @Test
    public void helpPageOpensOverGame() throws Exception {
        AnyMisc.showHelp();
        assertEquals("file:///android_asset/help/help-zh.html", shadowOf(shown()).getLastLoadedUrl());
        // The popup's own back button closes it, just as a back press does.
        frame.findViewById(R.id.back_button).performClick();
        Host.idleUntil(() -> false, 100);
        assertNull(frame.findViewById(R.id.webview));
    }
}
