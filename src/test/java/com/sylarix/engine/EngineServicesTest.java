/*
 * Checks engine helpers under Robolectric: vibration and haptic feedback through the activity's GL
 * view, shell commands run by Process, the newest exit record from ActivityManager, and the Tracy
 * profiler when its native library is absent.
 */
package com.sylarix.engine;

import static android.app.ApplicationExitInfo.REASON_CRASH;
import static android.app.ApplicationExitInfo.REASON_LOW_MEMORY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Haptics, child processes, exit records and Tracy without its library. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    @Test
    public void hapticEffectPlaysAndFeedbackGoesToTheGLView() {
        EngineActivity game = Robolectric.buildActivity(EngineActivity.class).setup().get();
        assertTrue(Haptic.hasVibrator());
        Haptic.makeEffect(new long[] {0, 40, 20, 40}, new int[] {0, 255, 0, 128}).play();
        assertTrue(shadowOf(Haptic.vibrator).isVibrating());

        // Robolectric's window session drops haptic feedback: the GL view records it.
        int[] asked = {-1, -1};
        // The field is replaced by reflection so performHapticFeedback lands in this override,
        // which records the constant and the flags value of 3 that the engine passes.
        ReflectionHelpers.setField(game, "mGLView", new View(game) {
            @Override
            public boolean performHapticFeedback(int feedback, int flags) {
                asked[0] = feedback;
                asked[1] = flags;
                return true;
            }
        });
        Haptic.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        assertArrayEquals(new int[] {HapticFeedbackConstants.LONG_PRESS, 3}, asked);
    }

    /**
     * Polls every 10 ms for up to 300 rounds, about 3 seconds; it keeps the first line read but
     * goes on looping while the process is alive, so it returns once the process has ended or the
     * time has run out.
     */
    private static String read(Process p, boolean error) throws InterruptedException {
        String line = null;
        for (int i = 0; i < 300 && (line == null || p.isAlive()); i++) {
            Thread.sleep(10);
            if (line == null) line = error ? p.readErrorStream() : p.readOutputStream();
        }
        return line;
    }

    @Test
    public void processRunsCommandsAndReportsTheirEnd() throws Exception {
        Process echo = new Process();
        // start returns null when the command launched and a non-null value otherwise, as the last
        // line of this test checks.
        assertNull(echo.start("echo engine"));
        assertEquals("engine", read(echo, false));

        Process failing = new Process();
        assertNull(failing.start("ls /no-such-dir"));
        assertTrue(read(failing, true).contains("no-such-dir"));
        assertFalse(failing.isAlive());
        assertEquals(2, failing.exitValue());

        Process running = new Process();
        assertNull(running.start("sleep 30"));
        assertTrue(running.isAlive());
        // exitValue is -1 while the process still runs; close ends it.
        assertEquals(-1, running.exitValue());
        running.close();
        assertFalse(running.isAlive());

        assertNotNull(new Process().start("/no/such/program"));
    }

    @Test
    public void exitInfoIsTheNewestRecordAfterTime() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setTimestamp(5_000)
                .setReason(REASON_CRASH).setDescription("old").build());
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder().setTimestamp(9_000)
                .setReason(REASON_LOW_MEMORY).setDescription("new").build());

        // Timestamps are in milliseconds while the argument is compared in seconds: 4 s lies
        // before both records, so the newer one at 9000 ms wins and comes back as time 9, while
        // asking after 9 finds no later record and yields REASON_NONE.
        ApplicationExitInfo.Result result = ApplicationExitInfo.getExitInfo(4);
        assertEquals(REASON_LOW_MEMORY, result.reason);
        assertEquals(9, result.time);
        assertEquals(ApplicationExitInfo.REASON_NONE, ApplicationExitInfo.getExitInfo(9).reason);
    }

    @Test
    public void tracyWithoutLibraryGivesDummyZones() {
        Tracy.Zone zone = Tracy.zone();
        // Without the library every zone is one shared dummy, and zoneBegin returns 0.
        assertSame(zone, Tracy.zone("named"));
        zone.close();
        assertEquals(0, Tracy.zoneBegin());
    }
}
