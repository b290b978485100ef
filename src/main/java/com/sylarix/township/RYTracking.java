/*
 * Provides tracking entry points for SDK setup, login, registration and payments; every body is
 * empty, so each call does nothing.
 */
package com.sylarix.township;

import android.app.Application;

public class RYTracking {

    public static void initSDK(Application application, String appKey, String channelId) {}
    public static void onLoginSucc(String userId) {}
    public static void onPaymentStart(String itemId, float price) {}
    public static void onPaymentSucc(String itemId, float price) {}
    public static void onRegister(String userId) {}
}
