// Stand-in for the channel SDK's LogoutNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
