/*
 * Exercises CyleDorActivity.CKCheckUpdate against UpdateServer and DownloadManager. The check
 * sends the channel and current version, an offered higher version raises an update dialog, and
 * its confirm button enqueues the APK download. Progress is shown in whole megabytes in a
 * ProgressDialog. When bytes so far equal the total, an install intent for the downloaded file
 * opens through FileProvider. Helpers bring the game up, mount external storage, create the
 * downloaded file and shift download ids, and holdNoRelease clears UpdateServer after each test.
 */
package com.sylarix.township.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.sylarix.standin.UpdateServer;
import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    private static final String APK = "https://update.example/update/township-2.apk";

    @After
    public void holdNoRelease() {
        // The no-update case starts from version 0 with nothing recorded, so a release left here
        // would leak into the next test.
        UpdateServer.versionCode = 0;
        UpdateServer.lastVersion = null;
        UpdateServer.lastChannel = null;
    }

    /**
     * The game activity, up and left to run its start (the channel SDK signs in once per process).
     * Then CKCheckUpdate is called as the SDK's sign-in callback calls it.
     */
    static CyleDorActivity gameUp() throws Exception {
        Host.connectWifi();
        int mark = EngineLog.mark();
        CyleDorActivity activity = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // Up to ten rounds of a 100 ms idle plus one clock second wait for sign-in, whose callback
        // runs an update check; the extra idle then lets that check finish.
        for (int i = 0; i < 10 && !EngineLog.since(mark).contains("nativeSetUserInfo"); i++) {
            Host.idleUntil(() -> false, 100);
            Host.idleFor(1000);
        }
        Host.idleUntil(() -> false, 500);
        // Dialogs, the recorded version and the activities started during start-up are cleared so
        // each test sees only its own check.
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        UpdateServer.lastVersion = null;
        // The body is empty: each call consumes one recorded start until none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened (the permission request) is not the update's
        }
        return activity;
    }

    /**
     * Mounted external storage holding the public Download folder, as on a device. It stays at one
     * place, for FileProvider keeps the first root it resolves for the life of the process.
     */
    static void mountStorage() {
        Path sdcard = Paths.get("target", "sdcard").toAbsolutePath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root and the public directory point at one fixed folder, since FileProvider
        // keeps the root it resolved first.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
    }

    /** The file DownloadManager writes for a request, fresh. */
    static File downloaded(DownloadManager.Request request) throws IOException {
        File file = new File(shadowOf(request).getDestination().getPath());
        // The parent may not exist yet, and any old file is deleted so that createNewFile returns
        // true and the file is empty.
        file.getParentFile().mkdirs();
        file.delete();
        assertTrue(file.createNewFile());
        return file;
    }

    /** Android numbers downloads from 1, Robolectric from 0, which the code takes for no download: use 0 up. */
    static void anotherDownload() {
        // This filler request takes id 0, so the update's download gets a nonzero id.
        downloads().enqueue(new DownloadManager.Request(Uri.parse("https://update.example/other.zip")));
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void anUpdateIsDownloadedWithProgressAndInstalledWhenAllBytesAreThere() throws Exception {
        mountStorage();
        CyleDorActivity activity = gameUp();
        // Clearing the static progress dialog lets the download start as if none had run in this
        // process.
        DownloadAppUtils.progressDialog = null; // as in a fresh process: no update downloaded yet
        anotherDownload();
        UpdateServer.versionCode = 1001211;
        UpdateServer.apkUrl = APK;
        activity.CKCheckUpdate();

        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertEquals("000000", UpdateServer.lastChannel);
        // The check sent channel 000000 and current version 1001210; the server offers 1001211,
        // one higher, so the dialog appears.
        assertEquals("1001210", UpdateServer.lastVersion);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.sylarix.township.R.string.ck_text_game_update), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> false, 50);

        ShadowDownloadManager dm = shadowOf(downloads());
        // Two requests are expected: the filler and the update.
        assertEquals(2, dm.getRequestCount());
        long id = DownloadAppUtils.downloadUpdateApkId;
        DownloadManager.Request request = dm.getRequest(id);
        assertEquals(APK, shadowOf(request).getUri().toString());

        // 5.5 MB, of which 2.5 MB and then 5.2 MB have arrived: progress in MB, no installer yet.
        long total = 5767168;
        shadowOf(request).setTotalSize(total);
        shadowOf(request).setBytesSoFar(2621440);
        // Advancing the clock a second gives the progress update time to run.
        Host.idleFor(1000);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Whole megabytes are truncated: 5767168 / 1048576 = 5.5 gives max 5, 2621440 gives 2, and
        // later 5452595 (about 5.2) gives 5.
        assertEquals(5, ((ProgressDialog) progress).getMax());
        assertEquals(2, ((ProgressDialog) progress).getProgress());
        shadowOf(request).setBytesSoFar(5452595);
        Host.idleFor(1000);
        assertEquals(5, ((ProgressDialog) progress).getProgress());
        // Still 314573 bytes short of the total, so no installer has started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The file must exist at the request's destination before the last bytes are reported,
        // since the install intent points at it.
        File apk = downloaded(request);
        shadowOf(request).setBytesSoFar(total);
        Host.idleFor(1000);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI must equal what FileProvider builds for the same file under the
        // fileprovider authority.
        assertEquals(FileProvider.getUriForFile(activity, "com.sylarix.township.fileprovider", apk), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(progress.isShowing());
    }

    @Test
    public void noUpdateOrAnUnreachableServerShowsNothing() throws Exception {
        CyleDorActivity activity = gameUp();
        activity.CKCheckUpdate();
        // With version 0 from holdNoRelease, the check still reaches the server but shows no
        // dialog within 2 s.
        assertTrue(Host.idleUntil(() -> UpdateServer.lastVersion != null, 10000));
        assertFalse(Host.idleUntil(() -> !ShadowDialog.getShownDialogs().isEmpty(), 2000));

        UpdateServer.versionCode = 1001211;
        UpdateServer.lastVersion = null;
        // Offline, the request never reaches the server, so lastVersion stays null and nothing is
        // downloaded or started despite the newer version.
        Host.offline(() -> {
            activity.CKCheckUpdate();
            assertFalse(Host.idleUntil(() -> !ShadowDialog.getShownDialogs().isEmpty(), 3000));
        });
        assertNull(UpdateServer.lastVersion);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
