// Stand-in for the channel SDK's LoginNotifier (com.playrixvivo): the answers the game hears from the SDK.
package com.playrixvivo.notifier;

import com.playrixvivo.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);
    void onCancel();
    void onFailed(String msg, String trace);
}
