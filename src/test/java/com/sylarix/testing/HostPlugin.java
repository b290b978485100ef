package com.sylarix.testing;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.sylarix.standin.StandInServers;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Sets the host up as Android would, before each test's Application is created: the app's
 * process is named after its package (/proc/pid/cmdline), the game activity tops the task list,
 * and the stand-in servers run on this machine.
 */
public class HostPlugin implements TestEnvironmentLifecyclePlugin {

    public static final String PACKAGE = "com.sylarix.township";

    private static Process namedProcess;

    @Override
    public void onSetupApplicationState() {
        try {
            ShadowProcess.setPid(namedProcessPid());
            StandInServers.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(PACKAGE, "com.sylarix.township.cyledor.CyleDorActivity");
        task.baseActivity = new ComponentName(PACKAGE, "com.sylarix.township.cyledor.CyleDorLauncher");
        new ShadowActivityManager().setTasks(Collections.singletonList(task));
    }

    /** One OS process per JVM whose command line is exactly the package name. */
    private static synchronized int namedProcessPid() throws Exception {
        if (namedProcess == null) {
            // The engine stand-in's record starts anew with each JVM.
            Files.deleteIfExists(Paths.get(System.getenv("ENGINE_STUB_LOG")));
            namedProcess = new ProcessBuilder("bash", "-c", "exec -a \"$0\" cat", PACKAGE).start();
            Runtime.getRuntime().addShutdownHook(new Thread(namedProcess::destroy));
            String cmdline = "/proc/" + namedProcess.pid() + "/cmdline";
            for (int i = 0; i < 200 && !new String(Files.readAllBytes(Paths.get(cmdline)),
                    StandardCharsets.UTF_8).equals(PACKAGE + "\0"); i++) {
                Thread.sleep(10);
            }
        }
        return (int) namedProcess.pid();
    }
}
