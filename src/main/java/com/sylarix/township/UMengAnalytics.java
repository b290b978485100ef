/*
 * Offers analytics entry points for lifecycle, sign-in, purchases and events, all with empty
 * bodies, so calls such as those from AnyMisc.trackIAP have no effect.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.Context;

import com.valnetec.analyse.game.CCAccount;

import java.util.Map;

public class UMengAnalytics {
    private static final String TAG = "UMengAnalyse";

    private static CCAccount account;

    private static Context mContext;

    public static void init(Context activity, String appId) {
    }

    public static void onResume(Activity activity) {


    }

    public static void onPause(Activity activity) {


    }

    public static void onProfileSignIn(String provider, String id)
    {

    }

    public static void onProfileSignOff() {


    }

    public static void onPurchase(String productId, int quantity, int price)
    {

    }

    public static void onEvent(String eventId){


    }

    /**
     * The label and value are accepted and dropped, like every argument in this class.
     */
    public static void onEvent(String eventId, String label, int value) {


    }

    public static void onEvent(String eventId, Map<String, String> parameters){

    }
}
