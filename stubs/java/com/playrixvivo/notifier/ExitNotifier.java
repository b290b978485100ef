// Stand-in for the channel SDK's ExitNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
