// Stand-in for the channel SDK's Payment (com.playrixvivo): billing is not rebuilt, so every order ends unpaid (failed or cancelled).
package com.playrixvivo;

import android.app.Activity;

import com.playrixvivo.entity.GameRoleInfo;
import com.playrixvivo.entity.OrderInfo;
import com.playrixvivo.notifier.PayNotifier;

import java.util.UUID;

public class Payment {
    private static final Payment instance = new Payment();

    // Test code only: set to true, a valid order of a signed-in user is answered as paid. Main code never sets it.
    public static boolean paidForTests = false;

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
                } else if (paidForTests) {
                    notifier.onSuccess(UUID.randomUUID().toString(), cpOrderID, order.getExtrasParams());
                } else {
                    // The cashier was closed without paying.
                    notifier.onCancel(cpOrderID);
                }
            }
        });
    }
}
