/*
 * Launcher activity that, in onCreate, runs these checks in order: storage, internet permission,
 * writing to the app folder, date, free space and dump files. Then it checks the network and phone
 * state and starts loading resources. A write failure shows a close dialog and stops startup. A
 * no-network state shows a dialog whose action reruns the network check. getActivityClass hands
 * the base launcher ProtocolActivity as the activity to open.
 */
package com.sylarix.township.cyledor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sylarix.engine.Logger;
import com.sylarix.township.R;
import com.sylarix.township.cyledor.protocol.ProtocolActivity;
import com.sylarix.township.lib.CommonLauncher;
import com.sylarix.township.lib.Dialogs;
import com.sylarix.township.lib.Utils;

public class CyleDorLauncher extends CommonLauncher {

    private final String TAG = "[CyleDorLuancher] ";

    private interface Clickable {
        void execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false from either check ends onCreate before any later check or the resource load.
        if (!checkStorage() || !checkInetPermission()) {
            return;
        }

        if (!checkWriteToAppFolder()) {
            Logger.logError(TAG + "file permissions error");
            String msg = Utils.getText("FilesUnavailable");
            Dialogs.showCloseDialog(this,
                    getString(R.string.app_name),
                    msg
            );
            return;
        }

        checkDate();
        checkFreeSpace();
        // A dump-file failure only logs a warning; startup continues.
        if (!checkDumpFiles()) {
            Logger.logWarning(TAG + "skip the checking dump files");
        }
        System.out.println("checkNetWorkStatecheckNetWorkState");
        checkNetWorkState();

        checkPhoneState();

        loadResourcesAndStart();
    }

    /**
     * Tries Wi-Fi first, then mobile. Either one connected or connecting starts the resource load.
     */
    public void checkNetWorkState() {
        System.out.println("ConnectivityManagerConnectivityManager");
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            System.out.println("无可用网络，请设置可用网络");
            // The dialog's action calls this method again, so it repeats until a connection
            // exists.
            showAlertDialog("提示", "无可用网络，请设置可用网络", "确定",
                    new Clickable() {
                        @Override
                        public void execute() {
                            checkNetWorkState();
                        }
                    });
            return;
        }
        System.out.println("可用网络");
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = netInfo == null ? null : netInfo.getState();
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            loadResourcesAndStart();
            return;
        }
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        // When neither network type is connected or connecting, or the device has no mobile
        // network, nothing starts from here.
        if (mobile == null) {
            return;
        }
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            loadResourcesAndStart();
        }
    }

    private void showAlertDialog(final String title, final String message, final String positiveButton,
                                 final Clickable callback) {
        // Only the title, the message and the wrapped callback are passed to the dialog.
        Dialogs.showSimpleDialog(
                title,
                message,
                new Runnable() {
                    @Override
                    public void run() {
                        callback.execute();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected Class<?> getActivityClass() {
        // The base launcher is handed ProtocolActivity as its activity class.
        return ProtocolActivity.class;
    }
}
