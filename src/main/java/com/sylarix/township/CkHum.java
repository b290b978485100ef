/*
 * Maps numeric error codes from phone-binding and verification-code requests to Chinese hint texts
 * for the user, building the table lazily on first lookup.
 */
package com.sylarix.township;

import java.util.HashMap;
import java.util.Map;

public class CkHum {
    public static final int IKEY_WRONG_PHONE_NUM = -1110;
    public static final int IKEY_WRONG_CODE_NUM = -1113;

    private static Map<Integer, String> textMap;

    private static void initResourceIfNeed() {
        if (textMap == null || textMap.size() == 0) {
            textMap = new HashMap<>();
            textMap.put(-111, "验证码不存在或已过期");
            textMap.put(-112, "验证码不匹配");
            textMap.put(-113, "当前手机已绑定其它游戏账号");
            textMap.put(IKEY_WRONG_PHONE_NUM, "手机号码格式不正确，请修改");
            textMap.put(-1111, "当前手机号发送太频繁");
            textMap.put(-1112, "发送验证码太频繁，下次请再重试");
            textMap.put(IKEY_WRONG_CODE_NUM, "验证码格式不正确，请修改");
        }

    }

    public static String getHintByCode(String code){
        // A code that is null or not an integer gives an empty string, while an integer code
        // missing from the table gives null from the map lookup.
        try {
            int intCode = Integer.parseInt(code);
            return getHintByCode(intCode);
        }catch (NumberFormatException e){
        }
        return "";
    }

    public static String getHintByCode(int code){
        initResourceIfNeed();
        return textMap.get(code);
    }
}
