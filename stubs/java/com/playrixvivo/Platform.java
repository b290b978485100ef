// Stand-in for the channel SDK's Platform (com.playrixvivo): holds the game's notifiers; the SDK answers through them on the main thread.
package com.playrixvivo;

import android.os.Handler;
import android.os.Looper;

import com.playrixvivo.notifier.ExitNotifier;
import com.playrixvivo.notifier.InitNotifier;
import com.playrixvivo.notifier.LoginNotifier;
import com.playrixvivo.notifier.LogoutNotifier;
import com.playrixvivo.notifier.PayNotifier;
import com.playrixvivo.notifier.SwitchAccountNotifier;

public class Platform {
    private static final Platform instance = new Platform();

    boolean landScape;
    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;

    public static Platform getInstance() {
        return instance;
    }

    // Answers reach the game on the main thread, after the call that asked has returned.
    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void setIsLandScape(boolean landScape) {
        this.landScape = landScape;
    }

    // The channel shows its own exit confirmation (Sdk.exit), so the game does not show one.
    public boolean isShowExitDialog() {
        return true;
    }

    public Platform setInitNotifier(InitNotifier notifier) {
        initNotifier = notifier;
        return this;
    }

    public Platform setLoginNotifier(LoginNotifier notifier) {
        loginNotifier = notifier;
        return this;
    }

    public Platform setLogoutNotifier(LogoutNotifier notifier) {
        logoutNotifier = notifier;
        return this;
    }

    public Platform setSwitchAccountNotifier(SwitchAccountNotifier notifier) {
        switchAccountNotifier = notifier;
        return this;
    }

    public Platform setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }

    public Platform setExitNotifier(ExitNotifier notifier) {
        exitNotifier = notifier;
        return this;
    }
}
