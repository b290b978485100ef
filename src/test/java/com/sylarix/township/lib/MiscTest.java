/*
 * Checks the static helpers of Misc under Robolectric: package name and version, a memory report
 * carrying three labelled fields, the notification-settings intent, and the native queries with
 * their fallbacks. The ABI check resets Misc's cached value and NativeThread's loaded flag by
 * reflection, so its steps must run in the order shown.
 */
package com.sylarix.township.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sylarix.engine.EngineActivity;
import com.sylarix.engine.NativeThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** What Misc tells the engine about the app, the device and the native side. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    @Test
    public void appAndDeviceInfo() {
        assertEquals("com.sylarix.township", Misc.getPackageName());
        // The expected form is version name, a slash, then version code: "12.1.0" and 1001210.
        assertEquals("12.1.0/1001210", Misc.getAppVersionInfo(Misc.getPackageName()));
        // An uninstalled package yields an empty string rather than an exception.
        assertEquals("", Misc.getAppVersionInfo("com.example.absent"));
        String mem = Misc.getSysMemInfo();
        assertTrue(mem, mem.contains("Minfo: ") && mem.contains("DataDir: ") && mem.contains("ExtDir: "));
    }

    @Test
    public void notificationSettingsOpenForThisApp() {
        // openNotificationSettings takes no context, so a running EngineActivity must exist first;
        // the intent is read from that activity's shadow.
        EngineActivity game = Robolectric.buildActivity(EngineActivity.class).setup().get();
        Misc.openNotificationSettings();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals("com.sylarix.township", intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void nativeAnswersWithFallbacks() {
        assertEquals("n/a", Misc.getCityId());

        // The build ABI is asked of the engine only once its library is loaded.
        ReflectionHelpers.setStaticField(Misc.class, "cachedBuildAbi", null);
        ReflectionHelpers.setField(NativeThread.getInstance(), "mLibrariesLoaded", false);
        assertEquals("", Misc.getBuildAbi());
        // The empty answer given while unloaded must not be cached: once the libraries load,
        // getBuildAbi has to match nativeBuildAbi.
        assertTrue(NativeThread.getInstance().loadNativeLibraries());
        assertEquals(Misc.nativeBuildAbi(), Misc.getBuildAbi());
    }
}
