/*
 * Reports the kind of the active network connection as a short string. It uses the
 * ConnectivityManager from the AppInfo context, so that context must be set before the first call.
 * No connection gives "none" and wifi gives "wifi". Any other connected type is sorted by the
 * subtype its NetworkInfo reports.
 */
package com.selrirex.analyse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Answers with string literals, which callers compare with == and !=.
 */
public class NetworkState {

    /**
     * "none" without a connected network, "wifi" on wifi, otherwise the mobile generation: "2g",
     * "3g", "4g", "5g", or "mobile" when it is unknown.
     */
    public static String getNetworkType() {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager manager = (ConnectivityManager) AppInfo.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null info means there is no default network. An info that is present but not connected
        // also counts as none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }

        // Any connected type other than wifi reaches this switch. A subtype not listed, such as
        // NETWORK_TYPE_UNKNOWN, gives "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over wifi, is counted as 4g here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            // NETWORK_TYPE_NR is a compile-time constant, so it is inlined and the case also
            // compiles for devices older than the API that added it.
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }
}
