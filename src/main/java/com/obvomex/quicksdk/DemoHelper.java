package com.obvomex.quicksdk;

import android.app.Application;
import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * Asks the device's OAID service for the ids and always answers through AppIdsUpdater: with the
 * OAID, or with "" when the device has none.
 */
public class DemoHelper implements MdidSdkHelper.IIdentifierListener {

    public interface AppIdsUpdater {
        void onIdsReceived(String oaid);
    }

    private AppIdsUpdater appIdsUpdater;

    public DemoHelper(AppIdsUpdater appIdsUpdater) {
        this.appIdsUpdater = appIdsUpdater;
    }

    public static void Appinit(Application application) {
        // The device service needs nothing before its first request.
    }

    public void getDeviceIds(Context context, boolean isGetOAID) {
        MdidSdkHelper.InitSdk(context, isGetOAID, this);
    }

    @Override
    public void OnSupport(boolean isSupport, String oaid) {
        appIdsUpdater.onIdsReceived(isSupport ? oaid : "");
    }
}
