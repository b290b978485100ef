/*
 * Drives CyleDorActivity through its start-up network checks under Robolectric. A wifi connection
 * lets an HTTPS probe succeed, after which the engine hears the ad service init and
 * QuickSDKManager receives the activity. Missing networks and a failed probe raise alert dialogs
 * instead, and their positive button either finishes the game or shows the check again. Dialog
 * texts are read from the shadow dialog, and every press idles the main looper so that click
 * handlers have run before the next assertion.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.QuickSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class CyleDorActivityTest {

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main thread, such as a follow-up dialog or
        // a finish, before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ad hub hears the activity's creation; the probe's 200 starts the channel SDK. */
    @Test
    public void startSetsUpAdsAndInitsTheSdkAfterTheProbe() throws Exception {
        Host.connectWifi();
        int mark = EngineLog.mark();
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // Waits up to 5 s for the ad service init naming vivo, then up to 10 s for the SDK to take
        // this activity, which follows the probe's success.
        assertTrue(EngineLog.await(mark, "nativeOnInitService vivo", 5000));
        assertTrue(Host.idleUntil(() -> QuickSDKManager.cyledorActivity == game, 10000));
    }

    /** From Q, no internet capability: the dialog closes the game; the older check loops instead. */
    @Test
    public void noNetworkDialogs() {
        // Without a connectWifi call, start-up finds no usable network and shows the no-network
        // dialog; its button finishes the game.
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无可用网络，请设置可用网络", message(dialog));
        press(dialog);
        assertTrue(game.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network at all, checkNetWorkState shows a second dialog, and pressing it
        // brings up a third with the same text instead of closing the game.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.checkNetWorkState();
        AlertDialog loop = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, loop);
        press(loop);
        assertNotSame(loop, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("无可用网络，请设置可用网络", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /** The older check without wifi, online by mobile, inits the SDK; without a mobile radio, online by ethernet, it returns quietly. */
    @Test
    public void olderCheckWithoutWifiOrMobileRadio() throws Exception {
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With wifi info removed, the check falls to the mobile path and hands the activity to the
        // SDK during the call, so assertSame needs no waiting.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        game.checkNetWorkState();
        assertSame(game, QuickSDKManager.cyledorActivity);

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // No mobile radio and an ethernet connection: the call has to return without an exception,
        // and nothing else is asserted.
        game.checkNetWorkState();
    }

    /** A probe that fails (here: a certificate nobody trusts) shows the forbidden-network dialog. */
    @Test
    public void failedProbeShowsForbiddenDialog() throws Exception {
        // The default factory is process-wide, so it is saved here and restored in finally to keep
        // HTTPS in other tests working.
        SSLSocketFactory original = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext distrusting = SSLContext.getInstance("TLS");
        // This trust manager rejects every server certificate, so the probe's TLS handshake fails.
        distrusting.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {}
            public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
                throw new CertificateException("not trusted");
            }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(distrusting.getSocketFactory());
        try {
            Host.connectWifi();
            CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
            assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(message(dialog).startsWith("应用网络被禁止使用"));
            press(dialog);
            assertTrue(game.isFinishing());
            // The SDK never received this activity, because the failed probe ends start-up before
            // the SDK init.
            assertNotSame(game, QuickSDKManager.cyledorActivity);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(original);
        }
    }
}
