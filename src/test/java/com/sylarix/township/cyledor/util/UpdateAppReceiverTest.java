/*
 * Drives UpdateAppReceiver with DownloadManager completion broadcasts for update downloads queued
 * by DownloadAppUtils. A successful download must start an ACTION_VIEW intent for the package
 * installer, using a FileProvider URI for the downloaded file. A broadcast with a different action
 * must start nothing. A failed download must be removed from DownloadManager while the earlier one
 * stays, and its progress dialog must stop showing. DownloadAppUtils' static downloadUpdateApkId
 * and progressDialog fields carry state from one step to the next, so the steps depend on their
 * order.
 */
package com.sylarix.township.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.sylarix.testing.Host;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppReceiverTest {

    /**
     * An https URL, so DownloadManager accepts the request, unlike the ftp URL in
     * DownloadAppUtilsTest.
     */
    private static final String APK = "https://update.example/update/township-2.apk";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the broadcast DownloadManager would send, then idles the main looper so that receivers
     * taking the broadcast run before the caller checks their effects.
     */
    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCompletedUpdateOpensTheInstallerAFailedOneIsRemovedOthersAreLeft() throws Exception {
        CheckUpdateTest.mountStorage();
        CyleDorActivity activity = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened (the permission request) is not the update's
        }
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, APK, "城镇", "城镇");
        // The static field holds the id of the request just queued; it is read here because the
        // second download overwrites it.
        long id = DownloadAppUtils.downloadUpdateApkId;
        DownloadManager.Request request = dm.getRequest(id);
        File apk = CheckUpdateTest.downloaded(request);
        // Marks the shadow request as successful, so the completion below is read as a finished
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Another action leaves the update alone.
        new UpdateAppReceiver().onReceive(app, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // onReceive is called directly, so no looper is involved; starting nothing despite the
        // matching id shows the receiver checks the action, not only the id.
        assertNull(shadowOf(app).getNextStartedActivity());

        complete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The expected URI is rebuilt from the same file and authority, so a different path or
        // provider authority fails this check.
        assertEquals(FileProvider.getUriForFile(app, "com.sylarix.township.fileprovider", apk), install.getData());
        // This is the MIME type Android uses for package archives, which the installer intent
        // needs.
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A failed update, its progress shown as in a fresh process: removed, and its progress dialog goes.
        DownloadAppUtils.progressDialog = null;
        // Because the static field was nulled, the dialog checked below must be one this second
        // download creates.
        DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, APK, "城镇", "城镇");
        long failed = DownloadAppUtils.downloadUpdateApkId;
        // Gives the request a total size of 2097152 bytes (2 MiB) before the clock moves a second;
        // after that, the dialog is expected to be showing.
        shadowOf(dm.getRequest(failed)).setTotalSize(2097152);
        Host.idleFor(1000);
        assertTrue(DownloadAppUtils.progressDialog.isShowing());
        shadowOf(dm.getRequest(failed)).setStatus(DownloadManager.STATUS_FAILED);
        complete(failed);
        // Only the id named in the broadcast is removed; the successful request from before must
        // still be there.
        assertNull(dm.getRequest(failed));
        assertNotNull(dm.getRequest(id));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The dialog is checked only after another second of idle time, so its closing may come
        // from a delayed step and not from the broadcast itself.
        Host.idleFor(1000);
        assertFalse(DownloadAppUtils.progressDialog.isShowing());
    }
}
