// Stand-in for the channel SDK's Extend (com.playrixvivo): channel type and supported functions come from settings (system properties).
package com.playrixvivo;

import android.app.Activity;

import com.playrixvivo.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    // "playrixvivo.channelType", default 0.
    public int getChannelType() {
        return Integer.getInteger("playrixvivo.channelType", 0);
    }

    // "playrixvivo.functions": comma-separated function ids the channel supports, default none.
    public boolean isFunctionSupported(int funcType) {
        return Arrays.asList(System.getProperty("playrixvivo.functions", "").split(",")).contains(String.valueOf(funcType));
    }

    public String callFunction(Activity activity, int funcType) {
        if (!isFunctionSupported(funcType)) {
            return "";
        }
        if (funcType == 201) {
            // Is the signed-in user a guest: the stand-in signs in guests only.
            return User.getInstance().current != null ? "1" : "0";
        }
        return "";
    }

    public void callFunctionWithParamsCallBack(Activity activity, final int funcType, final BaseCallBack callBack) {
        final UserInfo user = User.getInstance().current;
        if (funcType == 308001 && isFunctionSupported(funcType)) {
            User.getInstance().current = null;
        }
        Platform.answer(new Runnable() {
            @Override
            public void run() {
                if (!isFunctionSupported(funcType) || (funcType != 105 && funcType != 308001)) {
                    callBack.onFailed("function not supported");
                } else if (user == null) {
                    callBack.onFailed("not logged in");
                } else if (funcType == 105) {
                    callBack.onSuccess(realNameInfo(user));
                } else {
                    // Function 308001 signs the user out.
                    callBack.onSuccess(uidJson(user));
                    Platform.getInstance().logoutNotifier.onSuccess();
                }
            }
        });
    }

    // Real-name identity of the guest: "playrixvivo.guestAge" (default 0, not registered).
    private static JSONObject realNameInfo(UserInfo user) {
        int age = Integer.getInteger("playrixvivo.guestAge", 0);
        String rechargeLimit = "";
        if (age > 0 && age < 18) {
            rechargeLimit = age < 8 ? "0" : age < 16 ? "200" : "400";
        }
        try {
            return uidJson(user).put("age", age).put("realName", age > 0).put("resumeGame", true).put("other", rechargeLimit);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject uidJson(UserInfo user) {
        try {
            return new JSONObject().put("uid", user.getUID());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
