/*
 * Starts EngineApplication the way the framework does, by setting the process name, calling the
 * hidden attach and then onCreate, and imitates activity creation through the application's
 * lifecycle dispatch. Assertions read native calls from EngineLog after a mark, so each check sees
 * only what happened since that point. drainGLThread runs before negative checks so that earlier
 * GL-thread work has had its turn. The deep-link test launches EngineActivity with view intents
 * and then turns handling off through a preference.
 */
package com.sylarix.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sylarix.lib.UrlHandler;
import com.sylarix.testing.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** EngineApplication started as Android starts an application; deep links. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    private static EngineApplication create(String process) {
        ShadowApplication.setProcessName(process);
        EngineApplication app = new EngineApplication();
        // attach is hidden from apps, so it is called by reflection with the test application's
        // base context, as the framework does before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        return app;
    }

    /** What Activity.onCreate does to the application's lifecycle callbacks. */
    private static void activityCreated(Application app) {
        ReflectionHelpers.callInstanceMethod(Application.class, app, "dispatchActivityCreated",
                ClassParameter.from(Activity.class, Robolectric.buildActivity(Activity.class).get()),
                ClassParameter.from(Bundle.class, null));
    }

    private static void drainGLThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Returns only after a task posted now has run on the GL thread, failing after 5 seconds.
        Engine.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void mainProcessStartsEngine() throws Exception {
        // No suffix after a colon here, unlike the secondary-process test below.
        EngineApplication app = create("com.sylarix.township");
        int mark = EngineLog.mark();
        app.onCreate();
        assertSame(app, Engine.getApplication());
        assertTrue(NativeThread.getInstance().isLibrariesLoaded());
        assertTrue(EngineLog.since(mark).contains("nativeOnApplicationCreated"));
        assertTrue(ShadowLog.getLogsForTag("Engine").stream()
                .anyMatch(l -> l.msg.startsWith("[Profiler] Native libraries load duration")));

        // The first activity comes before the main looper ran anything: cold, told once.
        activityCreated(app);
        activityCreated(app);
        assertTrue(EngineLog.await(mark, "nativeOnApplicationStartMode 0", 5000));
        drainGLThread();
        // Splitting on the name gives 2 parts for exactly one occurrence, so the second
        // activityCreated must not report the start mode again.
        assertEquals(2, EngineLog.since(mark).split("nativeOnApplicationStartMode").length);

        // The main looper ran before the first activity: warm.
        EngineApplication warm = create("com.sylarix.township");
        warm.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        activityCreated(warm);
        assertTrue(EngineLog.await(mark, "nativeOnApplicationStartMode 1", 5000));
    }

    @Test
    public void secondaryProcessSkipsEngineSetup() throws Exception {
        // The ':push' suffix names a secondary process; the checks below expect no native
        // application calls and expect Engine to keep whatever application it already had.
        EngineApplication app = create("com.sylarix.township:push");
        int mark = EngineLog.mark();
        app.onCreate();
        activityCreated(app);
        drainGLThread();
        assertNotSame(app, Engine.getApplication());
        assertFalse(EngineLog.since(mark).contains("nativeOnApplication"));
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void deepLinkReachesEngineUnlessDisabled() throws Exception {
        int mark = EngineLog.mark();
        ActivityController<EngineActivity> game =
                Robolectric.buildActivity(EngineActivity.class, link("township://gift?code=7")).setup();
        assertTrue(EngineLog.await(mark, "nativeOnUrlActivate township://gift?code=7", 3000));
        game.newIntent(link("township://event/2"));
        assertTrue(EngineLog.await(mark, "nativeOnUrlActivate township://event/2", 3000));

        int before = EngineLog.mark();
        // This runs after before was marked, so the final check also requires that an empty URI
        // produces no nativeOnUrlActivate.
        UrlHandler.handelDeeplinkUri(Uri.EMPTY);
        // commit writes synchronously, so the flag is in place before the next intent arrives.
        Engine.getPreferences().edit().putBoolean("_DisableHandleDeeplinkUri_", true).commit();
        game.newIntent(link("township://event/3"));
        drainGLThread();
        assertFalse(EngineLog.since(before).contains("nativeOnUrlActivate"));
    }
}
