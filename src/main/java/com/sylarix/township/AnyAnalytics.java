/*
 * Forwards game analytics calls to the CCAnalyse library through static methods, and most of them
 * log through CkLog first. init must run before the others, and onResume and onPause follow the
 * activity lifecycle. setAccount logs an account in and keeps it in a static field, which setLevel
 * later updates. The two event methods that take three strings both report under one fixed event
 * name.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.Context;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCPurchase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnyAnalytics {
    private static final String TAG = "CocoAnalyse";

    /**
     * Set only by setAccount and null until then; while it is null, setLevel does nothing.
     */
    private static CCAccount account;

    public static void init(Context activity, String appId, String channel) {

        CCAnalyse.setDebugMode(false);
        CCAnalyse.initContext(activity, appId, channel);
    }

    public static void onResume(Activity activity) {
        CCAnalyse.onResume(activity);
    }

    public static void onPause(Activity activity) {
        CCAnalyse.onPause(activity);
    }

    public static void setAccount(String id, String name, int level)
    {
        CkLog.d(TAG, "BI account - %s, name - %s, level - %s", id, name, level);
        account = CCAccount.createAccount(id);
        account.setName(name);
        account.setLevel(level);
        account.setGameServer("township_server");
        account.setAccountType("ANONYMOUS");
        CCAccount.accountLogin(account);

        // Log player identity to bugly backend for crash report.
        try {
            // The crash-report class is looked up by reflection, so the build does not depend on
            // it. If the class or method is absent or the call fails, the exception is swallowed,
            // and the account login above has already happened.
            Class<?> cls = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method method = cls.getMethod("setUserId", String.class);
            method.invoke(null, id);
        } catch (Exception e) {
            // ignored
        }
    }

    public static void onPurchase(String productId, int quantity, int price)
    {
        CkLog.d(TAG, "BI purchase item - %s, count - %s, price - %s", productId, quantity, price);
        CCPurchase.onPurchase(productId, quantity, price);
    }

    public static void onUse(String productId, int quantity)
    {
        CkLog.d(TAG, "BI use item - %s, count - %s", productId, quantity);
        CCPurchase.onUse(productId, quantity);
    }

    public static void logEvent(String eventId)
    {
        CkLog.d(TAG, "BI log event eventid - %s", eventId);
        CCAnalyse.onEvent(eventId, false);
    }

    public static void onEvent(String const_target, String const_action, String const_source_type) {

        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("type", const_target);
        p.put("action", const_action);
        p.put("account_id", const_source_type);

        // Both three-string overloads send the same event name, and each stores its third argument
        // under the account_id key.
        CCAnalyse.onEvent("user_coins", p, false);
    }

    public static void onOnlineTimeEvent(String const_target, String const_action, String const_source_type, long onlineTime) {
        HashMap<String, Object> p = new HashMap<String, Object>();
        p.put("type", const_target);
        p.put("action", const_action);
        p.put("account_id", const_source_type);
        p.put("OnlineTime", onlineTime); //在线时长

        CCAnalyse.onEvent("user_coins", p, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        // Copies the String map into an Object map for the library call; the JSON form is built
        // only for the debug log.
        Map<String, Object> params = new HashMap<String, Object>();
        for (String key : parameters.keySet()) { params.put(key,parameters.get(key)); }

        JSONObject json = new JSONObject(parameters);
        CkLog.d(TAG, "BI log event with event - %s -> %s", eventId, json.toString());
        CCAnalyse.onEvent(eventId, params, false);
    }

    public static void setLevel(int level)
    {
        // Ignores calls made before setAccount. The level is changed on the stored account object
        // without a new login call.
        if (account != null) {
            CkLog.d(TAG, "BI levelup - %s", Integer.toString(level));
            account.setLevel(level);
        }
    }
}
