// Stand-in for the channel SDK's InitNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
