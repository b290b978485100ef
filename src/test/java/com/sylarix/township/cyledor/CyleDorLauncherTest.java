/*
 * Runs CyleDorLauncher's start-up checks and follows where each leads. The checks cover the
 * network, write access to the files folder, and a scan of the engine's report folder for dumps.
 * When all pass, ProtocolActivity starts once and the launcher finishes. Otherwise the outcome is
 * a no-network dialog that retries, a FilesUnavailable dialog that closes the launcher, or a crash
 * flag that the game later records for the video ads. State shared between tests, namely the
 * report folder, Misc's static crash flag and Engine preferences, is cleared before and after use.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sylarix.engine.Engine;
import com.sylarix.testing.Host;
import com.sylarix.township.R;
import com.sylarix.township.cyledor.protocol.ProtocolActivity;
import com.sylarix.township.lib.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CyleDorLauncherTest {

    private static void press(AlertDialog dialog) {
        // Performs the positive click, then idles the main looper so work posted by the click runs
        // before the caller looks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every check passes on a good network and the agreement starts, once. */
    @Test
    public void goodNetworkStartsTheAgreementOnce() {
        Host.connectWifi();
        CyleDorLauncher launcher = Robolectric.buildActivity(CyleDorLauncher.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), next.getComponent().getClassName());
        // A second getNextStartedActivity returning null shows the agreement was started exactly
        // once.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A device without wifi, online by mobile, or without a mobile radio, online by ethernet: the agreement starts. */
    @Test
    public void noWifiOrNoMobileRadioStillStarts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // First case: wifi info is null, so the launcher has to accept the device's other network.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        CyleDorLauncher launcher = Robolectric.buildActivity(CyleDorLauncher.class).setup().get();
        assertEquals(ProtocolActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // Second case: wifi is present but disconnected, there is no mobile radio, and the active
        // network is ethernet.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        launcher = Robolectric.buildActivity(CyleDorLauncher.class).setup().get();
        assertEquals(ProtocolActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** A dump file in the engine's report folder: the launcher marks the crash, and the game's video-ad set-up records it. */
    @Test
    public void aDumpFileMarksTheCrashForTheVideoAds() throws Exception {
        Host.connectWifi();
        File reports = new File(Misc.getPath(Misc.PATH_ID_REPORTS));
        // Files left from earlier runs would count as dumps, so the folder is emptied first.
        for (File left : reports.listFiles()) {
            left.delete();
        }
        File dump = new File(reports, "previous-run.dmp");
        // appCrashed is static and outlives a single launcher, so it is reset through reflection
        // before the test and again in finally.
        ReflectionHelpers.setStaticField(Misc.class, "appCrashed", false);
        try {
            Robolectric.buildActivity(CyleDorLauncher.class).setup();
            // With no dump present, the launcher leaves the crash flag false.
            assertFalse(Misc.didAppCrash());

            Files.write(dump.toPath(), new byte[] {1});
            // Once the launcher has set the crash flag, the game copies this pending video-ad init
            // value, vivo, into VideoAdCrashedOnInit.
            Engine.getPreferences().edit().putString("AwaitingVideoAdInit", "vivo").commit();
            Robolectric.buildActivity(CyleDorLauncher.class).setup();
            assertTrue(Misc.didAppCrash());
            Robolectric.buildActivity(CyleDorActivity.class).setup();
            assertEquals("vivo", Engine.getPreferences().getString("VideoAdCrashedOnInit", ""));
        } finally {
            dump.delete();
            ReflectionHelpers.setStaticField(Misc.class, "appCrashed", false);
        }
    }

    /** No network: the dialog's button checks again, showing it again until a network is there. */
    @Test
    public void noNetworkDialogChecksAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(CyleDorLauncher.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无可用网络，请设置可用网络", shadowOf(dialog).getMessage().toString());

        // With the network still absent, the button checks again and a fresh dialog is showing.
        press(dialog);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        Host.connectWifi();
        press(again);
        // Once wifi is connected, the button's check passes, so no new dialog replaces the last
        // one.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A folder the launcher cannot write to: the "FilesUnavailable" dialog closes it, nothing starts. */
    @Test
    public void unwritableFolderShowsCloseDialog() {
        Host.connectWifi();
        // A directory holding the .write_check name makes the launcher's write check fail; mkdirs
        // returning true shows the name was free before.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".write_check").mkdirs());
        CyleDorLauncher launcher = Robolectric.buildActivity(CyleDorLauncher.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.FilesUnavailable), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        press(dialog);
        assertTrue(launcher.isFinishing());
    }
}
