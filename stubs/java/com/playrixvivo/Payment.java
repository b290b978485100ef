// Stand-in for the channel SDK's Payment (com.playrixvivo): billing is not rebuilt, so every order ends unpaid (failed or cancelled).
package com.playrixvivo;

import android.app.Activity;

import com.playrixvivo.entity.GameRoleInfo;
import com.playrixvivo.entity.OrderInfo;
import com.playrixvivo.notifier.PayNotifier;

public class Payment {
    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, final OrderInfo order, GameRoleInfo roleInfo) {
        final boolean signedIn = User.getInstance().current != null;
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                PayNotifier notifier = Platform.getInstance().payNotifier;
                String cpOrderID = order.getCpOrderID();
                if (!signedIn) {
                    notifier.onFailed(cpOrderID, "not logged in", "");
                } else if (cpOrderID == null || cpOrderID.isEmpty() || order.getCount() <= 0 || order.getAmount() <= 0) {
                    notifier.onFailed(cpOrderID, "invalid order", "");
                } else {
                    // The cashier was closed without paying.
                    notifier.onCancel(cpOrderID);
                }
            }
        });
    }
}
