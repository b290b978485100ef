// Stand-in for the channel SDK's PayNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
    void onCancel(String cpOrderID);
    void onFailed(String cpOrderID, String msg, String trace);
}
