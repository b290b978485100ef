/*
 * Checks what DownloadAppUtils.downloadForAutoInstall does with a URL it cannot queue. An empty or
 * null URL must queue no DownloadManager request and start no activity. An ftp URL must also queue
 * nothing, and instead start an ACTION_VIEW intent on that same URL. The test builds a real
 * CyleDorActivity under Robolectric, then reads the shadow DownloadManager's request count and the
 * application's queue of started intents.
 */
package com.sylarix.township.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sylarix.township.cyledor.CyleDorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppUtilsTest {

    @Test
    public void anEmptyUrlDoesNothingAndAnUnqueuableOneOpensTheBrowserView() {
        Application app = RuntimeEnvironment.getApplication();
        CyleDorActivity activity = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // Each getNextStartedActivity call removes one intent from the shadow's queue, so this
        // loop empties it; without it, the assertNull below would pick up an intent started during
        // setup.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start opened (the permission request) is not the download's
        }
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // Empty and null are both tried: each must stop before a request is built, leaving the
        // request count at 0.
        DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, "", "城镇", "城镇");
        DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, null, "城镇", "城镇");
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // DownloadManager takes only http and https.
        String url = "ftp://update.example/update/township-2.apk";
        DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, url, "城镇", "城镇");
        // A count still at 0 shows the ftp URL never reached DownloadManager, so the next started
        // intent can only be the fallback.
        assertEquals(0, shadowOf(dm).getRequestCount());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Uri equality compares string forms, so the fallback intent must carry the URL unchanged.
        assertEquals(Uri.parse(url), view.getData());
    }
}
