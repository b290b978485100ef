/*
 * Checks CyleDorApplication.onCreate. In the app's main process it hands itself to the engine,
 * loads native libraries, and reports through nativeOnIsFirstStart whether a flag in the MXCZ
 * preferences was already set. In any other process it returns before all of that.
 */
package com.sylarix.township.cyledor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylarix.engine.Engine;
import com.sylarix.engine.NativeThread;
import com.sylarix.testing.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CyleDorApplicationTest {

    private final CyleDorApplication app = (CyleDorApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MXCZ", Context.MODE_PRIVATE);

    /** The main process sets up the engine; only the first start after install says true. */
    @Test
    public void mainProcessStartsEngineAndTellsFirstStartOnce() {
        assertSame(app, Engine.getContext());
        assertTrue(NativeThread.getInstance().isLibrariesLoaded());

        // Clearing MXCZ makes onCreate see a fresh install, so the first call reports true and the
        // flag it stores makes the second call report false.
        prefs.edit().clear().commit();
        int mark = EngineLog.mark();
        app.onCreate();
        assertTrue(EngineLog.since(mark).contains("nativeOnIsFirstStart true"));

        mark = EngineLog.mark();
        app.onCreate();
        assertTrue(EngineLog.since(mark).contains("nativeOnIsFirstStart false"));
    }

    /** Another process of the app (here: one not named after the package) sets nothing up. */
    @Test
    public void otherProcessStopsEarly() {
        prefs.edit().clear().commit();
        // Moving the shadow pid to the JVM's own pid makes onCreate take the other-process branch,
        // so neither the report nor the FIRSTStartBool entry may appear.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        int mark = EngineLog.mark();
        app.onCreate();
        assertFalse(EngineLog.since(mark).contains("nativeOnIsFirstStart"));
        assertFalse(prefs.contains("FIRSTStartBool"));
    }
}
