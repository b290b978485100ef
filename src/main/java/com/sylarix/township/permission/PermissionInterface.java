package com.sylarix.township.permission;

/**
 * What PermissionHelper asks for, and where it answers.
 */
public interface PermissionInterface {
    int getPermissionsRequestCode();

    String[] getPermissions();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
