/*
 * Covers the storage permission gate in CyleDorActivity and its use by channel-SDK login and
 * picture saving. New requests are spotted through the shadow's last requested permission,
 * compared by identity with the one already seen. Login is observed as nativeSetUserInfo in the
 * engine log. The gate asks for WRITE_EXTERNAL_STORAGE under request code 10000 when no time is
 * stored in MXCZ or more than 48 hours have passed since it. A refusal still lets login proceed,
 * while saving reports failure.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.QuickSDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * The one permission the game requests, and a grant-result array that refuses it.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] REFUSED = {PackageManager.PERMISSION_DENIED};

    private static SharedPreferences prefs(CyleDorActivity game) {
        return game.getSharedPreferences("MXCZ", Context.MODE_PRIVATE);
    }

    /**
     * The last request that asked() returned, so that a request already reported is not reported
     * twice.
     */
    private ShadowActivity.PermissionsRequest seen;

    /** As in a fresh process (the game ends its process on destroy): nobody signing in or signed in. */
    @Before
    public void freshProcess() throws Exception {
        // Both sign-in flags are static and not accessible, so reflection clears them, leaving no
        // login in progress or done from an earlier test.
        for (String flag : new String[] {"bLogined", "bLogining"}) {
            Field field = QuickSDKManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    private ShadowActivity.PermissionsRequest asked(CyleDorActivity game) {
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The same object as last time means nothing new was requested since the previous call.
        if (request == seen) {
            return null;
        }
        seen = request;
        return request;
    }

    /** Login asks for storage; refused, or not asked again within 48 hours, login goes on. */
    @Test
    public void loginGoesOnWhateverTheAnswer() throws Exception {
        Host.connectWifi();
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> QuickSDKManager.cyledorActivity == game, 10000));

        int mark = EngineLog.mark();
        game.CheckPermission();
        ShadowActivity.PermissionsRequest request = asked(game);
        assertEquals(10000, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // A result of another request is not the helper's and signs nobody in.
        game.onRequestPermissionsResult(1, STORAGE, REFUSED);
        // idleUntil returning false after 300 ms shows that the foreign request code caused no
        // sign-in.
        assertFalse(Host.idleUntil(() -> EngineLog.since(mark).contains("nativeSetUserInfo"), 300));
        game.onRequestPermissionsResult(10000, STORAGE, REFUSED);
        assertTrue(EngineLog.await(mark, "nativeSetUserInfo", 5000));

        int again = EngineLog.mark();
        game.CheckPermission();
        // The first request stored its time, so a second call within 48 hours asks nothing and
        // signs in directly.
        assertNull(asked(game));
        assertTrue(EngineLog.await(again, "nativeSetUserInfo", 5000));
    }

    /** From the start: login retries while storage is asked; the unanswered request holds it, the answer signs in once. */
    @Test
    public void anUnansweredRequestHoldsLoginAndItsAnswerSignsInOnce() throws Exception {
        Host.connectWifi();
        int mark = EngineLog.mark();
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // Each round idles 50 ms and advances the clock a second, for up to ten rounds, until the
        // login retries at start-up reach the permission request.
        for (int i = 0; i < 10 && shadowOf(game).getLastRequestedPermission() == null; i++) {
            Host.idleUntil(() -> false, 50);
            Host.idleFor(1000);
        }
        ShadowActivity.PermissionsRequest request = asked(game);
        // Three more seconds of retries: while the request is unanswered, no new request and no
        // sign-in may appear.
        for (int i = 0; i < 3; i++) {
            Host.idleUntil(() -> false, 50);
            Host.idleFor(1000);
        }
        assertNull(asked(game));
        assertFalse(EngineLog.since(mark).contains("nativeSetUserInfo"));

        game.onRequestPermissionsResult(10000, request.requestedPermissions, REFUSED);
        assertTrue(EngineLog.await(mark, "nativeSetUserInfo", 5000));
        for (int i = 0; i < 3; i++) {
            Host.idleFor(1000);
            Host.idleUntil(() -> false, 50);
        }
        // Retries after the answer must not sign in again: with limit -1 the split yields exactly
        // two pieces, one occurrence.
        assertEquals(1, EngineLog.since(mark).split("nativeSetUserInfo", -1).length - 1);
    }

    /** The 48-hour window: the first call asks, each call restarts it, strictly more than 48 h asks. */
    @Test
    public void storageIsAskedOnlyAfter48Hours() {
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // With no stored time, the first call returns the permission and stores the current time
        // in seconds, so the immediate second call returns none.
        assertArrayEquals(STORAGE, game.getPermissions());
        assertEquals(0, game.getPermissions().length);
        long now = System.currentTimeMillis() / 1000;
        // 47 h is 169200 s, under the 172800 s window, so nothing is asked; 49 h is 176400 s, over
        // it.
        prefs(game).edit().putLong("LastRequestPermissionsTime", now - 47 * 3600).commit();
        assertEquals(0, game.getPermissions().length);
        prefs(game).edit().putLong("LastRequestPermissionsTime", now - 49 * 3600).commit();
        assertArrayEquals(STORAGE, game.getPermissions());
        // getTwoDays takes a start and an end in seconds: 172800 is exactly 48 h and gives false,
        // and one second more gives true.
        assertFalse(CyleDorActivity.getTwoDays(0, 172800));
        assertTrue(CyleDorActivity.getTwoDays(0, 172801));
    }

    /**
     * Reports whether any live thread is inside addInputStreamToAlbum, which lets the test wait
     * until the save thread has ended.
     */
    private static boolean saving() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("addInputStreamToAlbum")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A picture save downloads the image into the album and its thread ends; unreachable or refused, it says the save failed. */
    @Test
    public void pictureSaveGoesToAlbumOrFails() throws Exception {
        CyleDorActivity game = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        // A fresh request time keeps the gate from asking, so the save goes straight to the
        // download.
        prefs(game).edit().putLong("LastRequestPermissionsTime", System.currentTimeMillis() / 1000).commit();
        CkBaseActivity.SavePicture("http://collector.example/picture.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(asked(game));
        assertTrue(Host.idleUntil(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(game.getContentResolver()).getInsertStatements();
        // The latest content-resolver insert is the album entry, and it carries the PNG MIME type.
        assertEquals("image/png", inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(Host.idleUntil(() -> !saving(), 5000));

        // Without a stored time the save asks for storage; refusing makes it toast the failure and
        // clear bSavePicDownload.
        prefs(game).edit().remove("LastRequestPermissionsTime").commit();
        CkBaseActivity.SavePicture("http://collector.example/picture.png");
        shadowOf(Looper.getMainLooper()).idle();
        game.onRequestPermissionsResult(10000, asked(game).requestedPermissions, REFUSED);
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        assertFalse(CkBaseActivity.bSavePicDownload);

        // Resetting toasts keeps the earlier failure toast from satisfying the offline wait.
        ShadowToast.reset();
        Host.offline(() -> {
            CkBaseActivity.SavePicture("http://collector.example/picture.png");
            assertTrue(Host.idleUntil(() -> "保存图片失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        });
    }
}
