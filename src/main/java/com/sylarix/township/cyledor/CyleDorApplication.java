/*
 * Application class that installs MultiDex on attach, then in onCreate does setup only in the main
 * process. The main process is found by comparing the name read from /proc/<pid>/cmdline with the
 * package name. There it sets the engine context, loads the native libraries and registers the
 * thermal, push token and notification hooks. It then reports to native code whether this is the
 * first launch, using a flag in the "MXCZ" preferences. Private helpers load ad libraries through
 * reflection, configure crash reporting and clear data on a version upgrade.
 */
package com.sylarix.township.cyledor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.sylarix.engine.Engine;
import com.sylarix.engine.NativeThread;
import com.sylarix.engine.Notifications;
import com.sylarix.engine.PushTokenRegistration;
import com.sylarix.township.CkLog;
import com.sylarix.township.lib.NotificationsCustomization;
import com.playrixvivo.GameApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class CyleDorApplication extends GameApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		super.onCreate();

        String applicationId = getApplicationContext().getPackageName();
        String process = getProcessName(android.os.Process.myPid());
        // Secondary processes of the app, whose names differ from the package name, stop here, so
        // engine setup and native loading happen only once.
        if (!process.equals(applicationId)) {
            return;
        }

        Engine.setApplicationContext(this);
        // Must come before isFirstStart, since calling the native nativeOnIsFirstStart needs its
        // library loaded first, or it throws UnsatisfiedLinkError.
        NativeThread.getInstance().loadNativeLibraries();
        Engine.registerThermalStatusListener();

        PushTokenRegistration.initialize();
        Notifications.setDelegate(new NotificationsCustomization());

        CkLog.dd("CyleDorApplication init flurry.");
        isFirstStart(getApplicationContext());
	}

    public static native void nativeOnIsFirstStart(boolean isFirstStart);

    public void isFirstStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MXCZ", MODE_PRIVATE);
        // Defaults to true, so a fresh install reports true.
        boolean isFirstStart = prefs.getBoolean("FIRSTStartBool", true);
        if (isFirstStart) {
            // commit writes the flag synchronously before the report, so the next launch reads
            // false.
            prefs.edit().putBoolean("FIRSTStartBool", false).commit();
            CkLog.dd("第一次安装游戏:");
            nativeOnIsFirstStart(true);
        } else {
            CkLog.dd("已经进入过游戏:");
            nativeOnIsFirstStart(false);
        }
    }

    private void checkReplaceInstall() {
        PackageManager mPackageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            int previousInstallVersionCode = Engine.getSharedPreferencesInt("last_install_versioncode", 0);

            packageInfo = mPackageManager.getPackageInfo(getPackageName(), 0);
            int currentVersionCode = packageInfo.versionCode;

            CkLog.dd("lastVersionCode:" + previousInstallVersionCode + " currentVersionCode:" + currentVersionCode);

            // The stored code defaults to 0, so the first run with a positive version code also
            // clears data. With a stored 120 and a current 121, data is cleared; reinstalling 121
            // clears nothing.
            if (currentVersionCode > previousInstallVersionCode) {
                DataCleanManager.cleanApplicationData(Engine.getContext());
            }

            // Saved whether or not data was cleared, so the same version does not clear twice.
            Engine.putSharedPreferencesInt("last_install_versioncode", currentVersionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initBugly() {
        // Bugly
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash upload is enabled only in the main process, or when the process name could not be
        // read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

	 private void initMeizuAds() {
        CkLog.dd("CyleDorApplication onCreate() Meizu init.");
        try {
            // The class is looked up by name, so when it is absent the ClassNotFoundException is
            // caught and logged, and startup continues without it.
            Class<?> ckMeizuClass = Class.forName("com.valnetec.lib.CkMeizu");
            Method ckMeizuMethod = ckMeizuClass.getMethod("init", Context.class, String.class, String.class);
            ckMeizuMethod.invoke(ckMeizuClass, this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initOppoAds() {
        CkLog.dd("CyleDorApplication onCreate() Oppo init.");
        try {
            Class<?> oppoClass = Class.forName("com.valnetec.lib.CkOppo");
            Method oppoMethod = oppoClass.getMethod("init", Context.class, String.class, String.class);
            oppoMethod.invoke(oppoClass, this, "YOUR_OPPO_APP_ID", "YOUR_OPPO_APP_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initAdFlyhi() {
        CkLog.dd("CyleDorApplication onCreate() AdFlyhi init.");
        try {
            Class<?> AdFlyhiClass = Class.forName("com.valnetec.lib.CkAdflyhi");
            Method AdFlyhiMethod = AdFlyhiClass.getMethod("init", Context.class, String.class, String.class);
            AdFlyhiMethod.invoke(AdFlyhiClass, this, "YOUR_ADFLYHI_APP_ID", "YOUR_ADFLYHI_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	private static String getProcessName(int id) {
        BufferedReader reader = null;

        try {
            // cmdline holds the process name followed by NUL bytes. trim strips them because it
            // drops every character at or below a space.
            reader = new BufferedReader(new FileReader("/proc/" + id + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading the file failed.
        return null;
    }
}
