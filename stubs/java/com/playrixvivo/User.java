// Stand-in for the channel SDK's User (com.playrixvivo): signs in a local guest whose user id stays the same for the install.
package com.playrixvivo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.playrixvivo.entity.GameRoleInfo;
import com.playrixvivo.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    UserInfo current;
    GameRoleInfo roleInfo;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("playrixvivo_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("guest_uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("guest_uid", uid).commit();
        }
        final UserInfo user = new UserInfo(uid, "guest_" + uid.substring(0, 8), UUID.randomUUID().toString());
        current = user;
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().loginNotifier.onSuccess(user);
            }
        });
    }

    public void logout(Activity activity) {
        current = null;
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                Platform.getInstance().logoutNotifier.onSuccess();
            }
        });
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        this.roleInfo = roleInfo;
    }
}
