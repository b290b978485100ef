/*
 * Tests the video-ad hub as CyleDorActivity creates it: its static API, which the engine calls,
 * and its per-activity instance, which follows the activity lifecycle. Each test builds the
 * activity with start() and calls the statics on the engine's GL thread through gl(). It then
 * checks three things: the engine calls in the recorded log, flags in the engine's preferences,
 * and the calls a Fake adaptee appends to its own record. Preferences persist between steps of a
 * test, so flags written before start() or a restart decide whether SDKs initialise then.
 * Lifecycle steps go through the Robolectric controller kept in the fields.
 */
package com.sylarix.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sylarix.engine.Engine;
import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.sylarix.township.lib.Misc;
import com.vivo.mobilead.stub.VivoRewardVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The video-ad hub as CyleDorActivity sets it up with the vivo adaptee, driven the way the
 * engine drives it (its statics, called from the GL thread) and by the activity lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class SylarixVideoAdTest {

    /**
     * Replaced on every start(), so later lifecycle steps act on the most recently built activity.
     */
    private ActivityController<CyleDorActivity> controller;
    private CyleDorActivity activity;

    /** An ad adaptee of the test's own, recording what the hub asks of it. */
    static class Fake implements ISylarixAd {
        final String name;
        final StringBuilder calls = new StringBuilder();
        /**
         * init turns true only when onCreate returns normally. consumeBack is what onBackPressed
         * answers. The two throw flags make onCreate or display fail.
         */
        boolean init, consumeBack, throwOnCreate, throwOnDisplay;

        Fake(String name) {
            this.name = name;
        }

        public String name() { return name; }
        public void onCreate(Activity a) {
            // Records the init marker as it reads while create runs, e.g. "create(fake) ", which
            // shows the hub writes the marker before calling in.
            calls.append("create(").append(prefs().getString("AwaitingVideoAdInit", "")).append(") ");
            // The throw comes after the record and before init is set, so initialized() stays
            // false for a failing SDK.
            if (throwOnCreate) throw new IllegalStateException("init crash");
            init = true;
        }
        public void onDestroy(Activity a) { calls.append("destroy "); }
        public void onStart(Activity a) { calls.append("start "); }
        public boolean onBackPressed() { calls.append("back "); return consumeBack; }
        public void onStop(Activity a) { calls.append("stop "); }
        public void onResume(Activity a) { calls.append("resume "); }
        public void onPause(Activity a) { calls.append("pause "); }
        public void setListener(ISylarixAdListener listener) { }
        public boolean initialized() { return init; }
        /**
         * A fake always has video and never loads any, so when display fails for a fake the cause
         * is the throw, and the "mute" fake simply never starts.
         */
        public boolean hasVideo(String groupId) { return true; }
        public void requestVideo(String groupId) { }
        public void display(String groupId) {
            if (throwOnDisplay) throw new IllegalStateException("display crash");
        }
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Records the request code and declines the result, so the check sees it reached every
            // initialised SDK.
            calls.append("result ").append(requestCode).append(' ');
            return false;
        }
        public void log(String text) { }
    }

    private static SharedPreferences prefs() {
        // The same store the hub reads its flags and markers from, so edits here steer the hub.
        return Engine.getPreferences();
    }

    private void start() {
        // setup() runs create, start and resume, which is where the hub initialises SDKs on
        // create.
        controller = Robolectric.buildActivity(CyleDorActivity.class).setup();
        activity = controller.get();
    }

    /** Runs on the engine's GL thread, as the engine calls in, then runs what it posted to the UI. */
    private static void gl(Runnable call) throws InterruptedException {
        // The latch lets the test thread wait for the GL task; if 5 s pass without it, the
        // assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        Engine.runOnGLThread(() -> {
            call.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Then runs the main looper for 60 ms so UI work the call posted is done before any
        // checks.
        Host.idleUntil(() -> false, 60);
    }

    /** What the engine heard since mark, once every GL-thread call posted so far has run. */
    private static String heard(int mark) throws InterruptedException {
        gl(() -> { });
        return EngineLog.since(mark);
    }

    private static void assertHeardInOrder(String log, String... lines) {
        // Each line must be followed by a newline and found after the previous match. For the log
        // "a\nb\n" and lines a, b: a is found at 0, then b is searched for from 1 and found at 2.
        int at = -1;
        for (String line : lines) {
            int next = log.indexOf(line + "\n", at + 1);
            // Starting at -1 makes a first miss fail as well, since -1 is not greater than -1.
            assertTrue("expected " + line + " after position " + at + " in:\n" + log, next > at);
            at = next;
        }
    }

    private void initByName(Fake fake) throws InterruptedException {
        // Registers the fake on this activity's hub, then initialises it by name as the engine
        // does, with an empty network name.
        activity.mSylarixVideoAd.addAdSdk(fake);
        gl(() -> SylarixVideoAd.initServiceByName(fake.name, ""));
    }

    @Test
    public void gameActivityAddsVivoAndInitialisesItOnCreate() throws Exception {
        // The device id is set before start; the user id is awaited because the hub fills it in
        // later.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        int mark = EngineLog.mark();
        start();
        // Exactly one SDK is registered, and it is initialised while the activity is created.
        assertArrayEquals(new String[] {"vivo"}, SylarixVideoAd.getSdks());
        assertTrue(SylarixVideoAd.serviceWasInitialized("vivo"));
        assertTrue(heard(mark).contains("nativeOnInitService vivo\n"));
        // The init marker is cleared once init ends.
        assertEquals("", prefs().getString("AwaitingVideoAdInit", ""));
        assertTrue(Host.idleUntil(() -> "a1b2c3".equals(activity.mSylarixVideoAd.getUserId()), 5000));
    }

    @Test
    public void crashMarkerPolicyOnStartAndChannelType() throws Exception {
        // A crash while an SDK was initialising is recorded on the next start, and the marker dropped.
        prefs().edit().putString("AwaitingVideoAdInit", "vivo").commit();
        // With the marker left over and the last run marked as crashed, start records the SDK name
        // as crashed on init and clears the marker.
        Misc.appCrashed();
        start();
        assertEquals("vivo", prefs().getString("VideoAdCrashedOnInit", ""));
        assertEquals("", prefs().getString("AwaitingVideoAdInit", ""));

        // A deleted city skips init on create and on start; once it is back, the next start initialises.
        prefs().edit().putBoolean("CityDeleted", true).commit();
        int mark = EngineLog.mark();
        start();
        controller.pause().stop().restart().resume();
        assertFalse(SylarixVideoAd.serviceWasInitialized("vivo"));
        assertFalse(heard(mark).contains("nativeOnInitService"));
        prefs().edit().putBoolean("CityDeleted", false).commit();
        // With the flag cleared, the next restart initialises and the engine hears of it.
        controller.pause().stop().restart().resume();
        assertTrue(SylarixVideoAd.serviceWasInitialized("vivo"));
        assertTrue(heard(mark).contains("nativeOnInitService vivo\n"));

        // _VideoAdCheckPolicyDisabled_ lifts the policy.
        prefs().edit().putBoolean("CityDeleted", true).putBoolean("_VideoAdCheckPolicyDisabled_", true).commit();
        start();
        assertTrue(SylarixVideoAd.serviceWasInitialized("vivo"));

        // Channel types other than 0 and 17 get no ad SDK.
        System.setProperty("playrixvivo.channelType", "5");
        try {
            start();
        } finally {
            System.clearProperty("playrixvivo.channelType");
        }
        assertEquals(0, SylarixVideoAd.getSdks().length);
        assertEquals("All SDK's are disabled", SylarixVideoAd.getLaunchToastMessage());
    }

    @Test
    public void initServiceByNameOnlyWhileVisibleAndReportsTheNetwork() throws Exception {
        prefs().edit().putBoolean("CityDeleted", true).commit();
        start();
        // While the activity is stopped, initServiceByName initialises nothing, even with
        // CityDeleted cleared.
        controller.pause().stop();
        prefs().edit().putBoolean("CityDeleted", false).commit();
        int mark = EngineLog.mark();
        gl(() -> SylarixVideoAd.initServiceByName("vivo", "vivoNetwork"));
        assertFalse(SylarixVideoAd.serviceWasInitialized("vivo"));

        // CityDeleted is set during the restart so that start does not initialise; the init that
        // follows then comes only from initServiceByName.
        prefs().edit().putBoolean("CityDeleted", true).commit();
        controller.restart().resume();
        prefs().edit().putBoolean("CityDeleted", false).commit();
        gl(() -> SylarixVideoAd.initServiceByName("vivo", "vivoNetwork"));
        assertTrue(SylarixVideoAd.serviceWasInitialized("vivo"));
        String log = heard(mark);
        // The engine is told the network name passed in, not the SDK's own name.
        assertTrue(log.contains("nativeOnInitService vivoNetwork\n"));
        assertFalse(log.contains("nativeOnInitService vivo\n"));

        // The marker is on disk while the SDK initialises; the SDK gets the lifecycle it missed.
        Fake fake = new Fake("fake");
        initByName(fake);
        // An SDK initialised while the activity is resumed is given the start and resume it
        // missed, and the marker holds its name during create.
        assertEquals("create(fake) start resume ", fake.calls.toString());
        // An SDK that throws during init still ends init: marker cleared, the engine told.
        Fake bad = new Fake("bad");
        bad.throwOnCreate = true;
        // create throws, yet the marker is still cleared and the engine still hears the init.
        initByName(bad);
        assertEquals("", prefs().getString("AwaitingVideoAdInit", ""));
        assertTrue(heard(mark).contains("nativeOnInitService bad\n"));
    }

    @Test
    public void readyAdShowsAndTheEngineHearsWatchClickRewardAndFinish() throws Exception {
        start();
        int mark = EngineLog.mark();
        assertFalse(SylarixVideoAd.isReady("vivo", "reward"));
        gl(() -> SylarixVideoAd.request("vivo", ""));
        // Readiness arrives after the request, so the test polls for it.
        assertTrue(Host.idleUntil(() -> SylarixVideoAd.isReady("vivo", "reward"), 5000));

        // The "name" field of the JSON becomes the ad type in every engine call for this display.
        gl(() -> SylarixVideoAd.display("vivo", "{\"name\":\"reward\"}"));
        assertTrue(EngineLog.await(mark, "nativeCheckDelayedOnVideoAdWatch", 5000));
        // The type is stored for the engine to pick up through its delayed-watch check.
        assertEquals("reward", prefs().getString("DelayedOnVideoAdWatch", ""));
        assertTrue(SylarixVideoAd.onScreen());
        // Back from the ad to the game: the engine's overlay goes.
        controller.pause().resume();
        assertTrue(EngineLog.await(mark, "nativeHideOverlay", 5000));
        VivoRewardVideo.showing().click();
        assertTrue(EngineLog.await(mark, "nativeOnVideoAdClicked reward", 5000));
        // The ad plays out; the start timeout passes without effect, the ad having started.
        Host.idleFor(11000);
        String log = heard(mark);
        assertHeardInOrder(log, "nativeCheckDelayedOnVideoAdWatch", "nativeOnVideoAdClicked reward",
                "nativeOnVideoAdRewardUi reward", "nativeOnVideoAdReward reward", "nativeOnVideoAdFinishPlay reward");
        assertFalse(log.contains("nativeOnVideoAdFailed"));
        assertFalse(log.contains("nativeOnVideoAdCancelled"));
        assertFalse(SylarixVideoAd.onScreen());
        // Once the ad is watched, it is no longer ready until requested again.
        assertFalse(SylarixVideoAd.isReady("vivo", "reward"));
    }

    @Test
    public void cancelNotReadyUnknownThrowAndStartTimeout() throws Exception {
        start();
        // Closed before its end: cancelled, no reward; with no "name" the type is the network.
        int mark = EngineLog.mark();
        gl(() -> SylarixVideoAd.request("vivo", ""));
        // With no "name" field, the network's name stands as the type, here for readiness too.
        assertTrue(Host.idleUntil(() -> SylarixVideoAd.isReady("vivo", "vivo"), 5000));
        gl(() -> SylarixVideoAd.display("vivo", "{}"));
        // Closing before the end reports cancel then finish, with no reward.
        VivoRewardVideo.showing().close();
        String log = heard(mark);
        assertHeardInOrder(log, "nativeCheckDelayedOnVideoAdWatch", "nativeOnVideoAdCancelled vivo",
                "nativeOnVideoAdFinishPlay vivo");
        assertFalse(log.contains("nativeOnVideoAdReward"));

        // Not ready, unknown SDK, a throw: finish-play, then failed.
        mark = EngineLog.mark();
        // Three failures, one display each: a type that is not ready, an unknown SDK whose type is
        // its name because the JSON is empty, and an SDK whose display throws. Each is reported as
        // finish-play, then failed.
        gl(() -> SylarixVideoAd.display("vivo", "{\"name\":\"big\"}"));
        gl(() -> SylarixVideoAd.display("nope", ""));
        Fake boom = new Fake("boom");
        boom.throwOnDisplay = true;
        initByName(boom);
        gl(() -> SylarixVideoAd.display("boom", ""));
        assertHeardInOrder(heard(mark), "nativeOnVideoAdFinishPlay big", "nativeOnVideoAdFailed big",
                "nativeOnVideoAdFinishPlay nope", "nativeOnVideoAdFailed nope",
                "nativeOnVideoAdFinishPlay boom", "nativeOnVideoAdFailed boom");

        // An ad that does not start within VideoAdStartTimeout (10 s) times out the same way.
        Fake mute = new Fake("mute");
        initByName(mute);
        mark = EngineLog.mark();
        gl(() -> SylarixVideoAd.display("mute", ""));
        assertTrue(SylarixVideoAd.onScreen());
        // At 9.9 s the timeout has not fired; 200 ms more takes it past 10 s.
        Host.idleFor(9900);
        assertFalse(heard(mark).contains("nativeOnVideoAdFailed"));
        Host.idleFor(200);
        assertHeardInOrder(heard(mark), "nativeOnVideoAdFinishPlay mute", "nativeOnVideoAdFailed mute");
        // The timeout also clears the on-screen state.
        assertFalse(SylarixVideoAd.onScreen());
    }

    @Test
    public void queriesBackPressesResultsLifecycleAndNoMedia() throws Exception {
        start();
        assertArrayEquals(new String[] {"vivo"}, SylarixVideoAd.getSdks());
        assertTrue(SylarixVideoAd.serviceWasInitialized("vivo"));
        assertFalse(SylarixVideoAd.serviceWasInitialized("nope"));
        assertFalse(SylarixVideoAd.onScreen());
        assertEquals("", SylarixVideoAd.getLaunchToastMessage());

        // Only initialised SDKs hear the lifecycle, back presses and activity results.
        Fake idle = new Fake("idle");
        // idle is added without init and throws on create, so it stays uninitialised and hears
        // none of what follows except the create retried on start.
        idle.consumeBack = true;
        idle.throwOnCreate = true;
        activity.mSylarixVideoAd.addAdSdk(idle);
        Fake back = new Fake("back");
        initByName(back);
        // Clears back's record of its own init so that only the calls after it are compared.
        back.calls.setLength(0);
        back.consumeBack = true;
        // As the engine activity hands its back presses to the registered ad modules.
        assertTrue(activity.mSylarixVideoAd.onBackPressed(activity));
        // Request code 7 should reach every initialised SDK.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);

        File cache = activity.getExternalCacheDir();
        // An ad cache folder made before the restart gets a .nomedia file on start; the other
        // folder checked below is not created.
        new File(cache, "UnityAdsCache").mkdirs();
        controller.pause().stop().restart().resume();
        // The order in which the calls reach back: the back press, the result, then pause, stop,
        // start, resume from the restart.
        assertEquals("back result 7 pause stop start resume ", back.calls.toString());
        // The uninitialised one is only tried again on start.
        assertEquals("create(idle) ", idle.calls.toString());
        assertTrue(new File(cache, "UnityAdsCache/.nomedia").exists());
        assertFalse(new File(cache, "supersonicads/graphicAssets").exists());

        back.consumeBack = false;
        // When no SDK consumes the back press, the hub answers false.
        assertFalse(activity.mSylarixVideoAd.onBackPressed(activity));
    }

    @Test
    public void forgetDataAndUserIdFallback() throws Exception {
        // With an empty device id, the user id falls back to the stored advertising id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "");
        prefs().edit().putString("AdvertisingId", "adv-42").commit();
        start();
        assertEquals("adv-42", activity.mSylarixVideoAd.getUserId());

        Context context = RuntimeEnvironment.getApplication();
        // The file behind the "MXCZ" preferences, used to see whether forgetData deletes it.
        File mxcz = new File(context.getFilesDir().getParent(), "shared_prefs/MXCZ.xml");
        context.getSharedPreferences("MXCZ", Context.MODE_PRIVATE).edit().putBoolean("first_login", true).commit();
        // With ForgetDataDisabled set, forgetData still empties the SDK list but keeps that
        // preferences file.
        prefs().edit().putBoolean("ForgetDataDisabled", true).commit();
        gl(SylarixVideoAd::forgetData);
        assertEquals(0, SylarixVideoAd.getSdks().length);
        assertTrue(mxcz.exists());

        prefs().edit().putBoolean("ForgetDataDisabled", false).commit();
        // Without the flag, the file is deleted and the store is empty, while the advertising id
        // in the engine's preferences survives.
        gl(SylarixVideoAd::forgetData);
        assertFalse(mxcz.exists());
        assertTrue(context.getSharedPreferences("MXCZ", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("adv-42", prefs().getString("AdvertisingId", ""));
    }
}
