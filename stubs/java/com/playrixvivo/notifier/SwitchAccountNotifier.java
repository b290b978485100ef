// Stand-in for the channel SDK's SwitchAccountNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

import com.playrixvivo.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);
    void onFailed(String msg, String trace);
    void onCancel();
}
