package com.sylarix.township.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sylarix.engine.Logger;
import com.sylarix.township.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Launcher activity: checks that the app can run here, then starts getActivityClass() and closes.
 */
public abstract class CommonLauncher extends Activity {
    private static final String TAG = "[CommonLauncher] ";
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    private boolean mStarted = false;

    protected abstract Class<?> getActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialogs.sActivity = this;
    }

    /**
     * The app's own storage folder must exist; otherwise a dialog closes the launcher.
     */
    protected boolean checkStorage() {
        if (getFilesDir() == null) {
            Logger.logError(TAG + "no app storage folder");
            Dialogs.showCloseDialog(this, getString(R.string.app_name), Utils.getText("FilesUnavailable"));
            return false;
        }
        return true;
    }

    /**
     * Some systems let the user take network access away from an app; the game cannot run then.
     */
    protected boolean checkInetPermission() {
        if (getPackageManager().checkPermission(Manifest.permission.INTERNET, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            Logger.logError(TAG + "no internet permission");
            Dialogs.showCloseDialog(this, getString(R.string.app_name), Utils.getText("NoInternetPermission"));
            return false;
        }
        return true;
    }

    protected boolean checkWriteToAppFolder() {
        File file = new File(getFilesDir(), ".write_check");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(1);
            out.close();
            return file.delete();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A clock set before the app's last install or update breaks certificate and time checks.
     */
    protected void checkDate() {
        try {
            long updateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            if (System.currentTimeMillis() < updateTime) {
                Logger.logWarning(TAG + "device date is earlier than the install date");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(TAG + "no package info: " + e.getMessage());
        }
    }

    protected void checkFreeSpace() {
        long free = getFilesDir().getUsableSpace();
        if (free < MIN_FREE_SPACE) {
            Logger.logWarning(TAG + "low free space: " + free);
        }
    }

    /**
     * Dump files in the engine's report folder mean that the previous run crashed. False when
     * there is no report folder to look in.
     */
    protected boolean checkDumpFiles() {
        String path = Misc.getPath(Misc.PATH_ID_REPORTS);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File[] dumps = new File(path).listFiles();
        if (dumps == null) {
            return false;
        }
        if (dumps.length > 0) {
            Logger.logWarning(TAG + "dump files found: " + dumps.length);
            Misc.appCrashed();
        }
        return true;
    }

    protected void checkPhoneState() {
        if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger.logWarning(TAG + "no phone state permission");
        }
    }

    /**
     * Starts the next activity once, however often it is called, and closes the launcher.
     */
    protected void loadResourcesAndStart() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        startActivity(new Intent(this, getActivityClass()));
        finish();
    }
}
