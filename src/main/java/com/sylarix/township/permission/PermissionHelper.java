package com.sylarix.township.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of a PermissionInterface that are not granted yet and answers through
 * it: success at once when none is missing, else once the user has decided.
 */
public class PermissionHelper {
    private final Activity mActivity;
    private final PermissionInterface mPermissionInterface;
    private boolean mWaiting = false;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissionInterface.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            mPermissionInterface.requestPermissionsSuccess();
            return;
        }
        mWaiting = true;
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]),
                mPermissionInterface.getPermissionsRequestCode());
    }

    /**
     * True while a request made for this activity waits for the user's answer.
     */
    public boolean isWaiting(Activity activity) {
        return mWaiting && mActivity == activity;
    }

    /**
     * True when the result belongs to this helper's request. An empty result means the request
     * was interrupted and counts as refused.
     */
    public boolean requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mPermissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        mWaiting = false;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionInterface.requestPermissionsSuccess();
        } else {
            mPermissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
