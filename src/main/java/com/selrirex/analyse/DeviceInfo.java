/*
 * Collects device attributes into one JSON object keyed by numeric strings and caches it in a
 * static field for the life of the process. Each public getter builds the object on first use
 * through collectDeviceInfo, using AppInfo's context, then reads from the cache: getUniqueId
 * returns key "4", getDeviceUuid key "47", and getDeviceInfo the whole object that UploadManager
 * puts under "device" in every payload. Optional values depend on granted permissions and on
 * whether AppInfo holds an activity, and missing values are mostly stored as empty strings.
 */
package com.selrirex.analyse;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Null until the first collection and never rebuilt after it, so values read at that moment,
     * such as AppInfo.oaid and AppInfo.userAgent, stay fixed.
     */
    private static JSONObject deviceInfo = null;

    /**
     * A JSONException from collection or lookup is logged and turned into an empty string.
     */
    public static String getUniqueId() {
        try {
            if (deviceInfo == null) {
                collectDeviceInfo(AppInfo.getContext());
            }

            return deviceInfo.getString("4");
        } catch (JSONException e) {
            Logger2.debug("get ckid error " + e.getMessage());
        }

        return "";
    }

    public static String getDeviceUuid() {
        try {
            if (deviceInfo == null) {
                collectDeviceInfo(AppInfo.getContext());
            }

            return deviceInfo.getString("47");
        } catch (JSONException e) {
            Logger2.debug("get deviceId error " + e.getMessage());
        }

        return "";
    }

    /**
     * Unlike the two id getters, lets a JSONException reach the caller.
     */
    public static JSONObject getDeviceInfo() throws JSONException {
        if (deviceInfo == null) {
            collectDeviceInfo(AppInfo.getContext());
        }

        return deviceInfo;
    }

    private static void collectDeviceInfo(Context context) throws JSONException {
        // The field is assigned before any put, so if a later step throws, the partial object
        // stays cached and later calls do not collect again.
        deviceInfo = new JSONObject();

        // models
        String model = Build.MODEL;

        deviceInfo.put("12", nullToEmpty(model));

        // manu
        String manufacturer = Build.MANUFACTURER;

        deviceInfo.put("50", nullToEmpty(manufacturer));

        // TelephonyManager needs permission
        TelephonyManager tmanager = null;
        // Stays empty without READ_PHONE_STATE; the sim type and mcc steps below depend on it.
        String subscriberId = "";

        // tmanager is only set when the permission is held, so the sim and cell sections below see
        // null otherwise.
        if (AppInfo.hasPermission(Manifest.permission.READ_PHONE_STATE)) {

            try {
                tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tmanager != null) {
                    tmanager.getDeviceId();
                    subscriberId = tmanager.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // oaid
        deviceInfo.put("21", AppInfo.oaid);

        // imei, left empty
        deviceInfo.put("26", "");

        // OS
        deviceInfo.put("11", "Android");

        // os ver
        String release = Build.VERSION.RELEASE;

        deviceInfo.put("10", nullToEmpty(release));

        // android id
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        deviceInfo.put("54", nullToEmpty(android_id));

        // root ?
        deviceInfo.put("51", isDeviceRooted() ? "true" : "false");

        // mac address
        String macAddress = getMacAddress(context);
        // Colon-free MAC address, or empty when none was found.
        deviceInfo.put("19", nullToEmpty(macAddress));

        // language
        String locale = Locale.getDefault().getLanguage();
        deviceInfo.put("15", nullToEmpty(locale));

        // country
        String cnt = Locale.getDefault().getCountry();
        deviceInfo.put("14", nullToEmpty(cnt));


        // device id
        String deviceId = resolveDeviceId(context);
        // ANDROID_ID, or when that is empty the fallback chain in resolveDeviceId.
        deviceInfo.put("4", nullToEmpty(deviceId));

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider();
        String deviceUuid = deviceIdProvider.getDeviceId(context);
        // Key "47" comes from DeviceIdProvider and is stored separately from key "4".
        deviceInfo.put("47", nullToEmpty(deviceUuid));

        // detect screen
        Activity activity = AppInfo.getActivity();
        // Keys 13, 58 and 59 exist only when an activity was given through initWithActivity; width
        // and height are joined by a comma, e.g. 1080 and 2340 give "1080,2340".
        if (activity != null) {
            final DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            deviceInfo.put("13", String.valueOf(screenWidth) + "," + String.valueOf(screenHeight));
            deviceInfo.put("58", String.valueOf(dm.densityDpi));
            deviceInfo.put("59", String.valueOf(dm.density));
        }


        // sim type
        int simType = 0;
        // Sim type stays 0 unless the SIM is ready and the subscriber id starts with a listed
        // prefix: 1 for 46000, 46002 or 46007, 2 for 46001, 3 for 46003; e.g. an id starting
        // "46001" gives 2.
        if (tmanager != null && tmanager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            if (subscriberId == null || subscriberId == "") {
                simType = 0;
            } else if (subscriberId.startsWith("46002")||subscriberId.startsWith("46000")||subscriberId.startsWith("46007")) {
                // 中国移动
                simType = 1;
            } else if (subscriberId.startsWith("46001")) {
                // 中国联通
                simType = 2;
            } else if (subscriberId.startsWith("46003")) {
                // 中国电信
                simType = 3;
            }
        }
        deviceInfo.put("16", String.valueOf(simType));

        // phone type
        String phoneTypeName = getPhoneTypeName(context);

        // "GSM", "CDMA", another phone type's number as text, or empty on failure.
        deviceInfo.put("53", phoneTypeName);
        deviceInfo.put("63", AppInfo.userAgent);


        // Both location permissions are needed; keys 60 and 61 hold cell id and area code for GSM,
        // or base station id and network id for CDMA.
        if (AppInfo.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) && AppInfo.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // cell id || LAC
            try {
                if (phoneTypeName == "GSM") {
                    GsmCellLocation location;
                    String cellId = "";
                    String cellLac = "";
                    if (tmanager != null) {
                        // A null location leaves both keys out, and any exception in this block,
                        // such as a failed cast, skips the cell keys without stopping collection.
                        location = (GsmCellLocation) tmanager.getCellLocation();
                        if (location != null) {
                            deviceInfo.put("60", String.valueOf(location.getCid()));
                            deviceInfo.put("61", String.valueOf(location.getLac()));
                        }
                    } else {
                        // Without a TelephonyManager both keys are written as empty strings.
                        deviceInfo.put("60", cellId);
                        deviceInfo.put("61", cellLac);
                    }
                } else if (phoneTypeName == "CDMA") {
                    // A CDMA cell is its base station, within its network.
                    CdmaCellLocation location;
                    String cellId = "";
                    String cellLac = "";
                    if (tmanager != null) {
                        location = (CdmaCellLocation) tmanager.getCellLocation();
                        if (location != null) {
                            deviceInfo.put("60", String.valueOf(location.getBaseStationId()));
                            deviceInfo.put("61", String.valueOf(location.getNetworkId()));
                        }
                    } else {
                        deviceInfo.put("60", cellId);
                        deviceInfo.put("61", cellLac);
                    }
                }
            } catch (Exception e) {

            }
        }

        // mcc
        if (subscriberId != null && subscriberId.length() != 0) {
            // The first three digits of the subscriber id are its mobile country code, e.g.
            // "46001..." gives "460".
            String mcc = subscriberId.substring(0, 3);
            deviceInfo.put("62", mcc);
        }

        Logger2.debug("device info is " + deviceInfo.toString());
    }

    /**
     * Returns null only for a null context; otherwise the Wi-Fi MAC without colons, e.g.
     * "02:00:00:00:00:00" gives "020000000000", or empty when missing or on any exception.
     */
    private static String getMacAddress(Context context) {
        if (context == null)
            return null;
        String value = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            value = info.getMacAddress();
            if (!"".equals(value) && value != null) {
                return value.replace(":", "");
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Any failure, including a missing TelephonyManager, gives an empty string.
     */
    private static String getPhoneTypeName(Context context) {
        try {
            int phoneType = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                return "GSM";
            }
            if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                return "CDMA";
            }
            return String.valueOf(phoneType);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * When ANDROID_ID is empty, tries the telephony device id (only with READ_PHONE_STATE), then
     * the Wi-Fi MAC, then Build.SERIAL, keeping the first non-empty value.
     */
    private static String resolveDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null || "".equals(androidId)) {
            WifiManager wm = null;
            String id = null;

            if (AppInfo.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                try {
                    TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    id = tmanager.getDeviceId();
                } catch (Exception e) {
                }
            }
            if (null == id || "".equals(id)) {
                wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                id = wm.getConnectionInfo().getMacAddress();
                if (null == id || "".equals(id)) {
                    id = android.os.Build.SERIAL;
                }
            }
            androidId = id;
        }

        return androidId;
    }

    /**
     * Counts the device as rooted when an su binary exists at either of two fixed paths.
     */
    private static boolean isDeviceRooted() {
        try {
            File f = new File("/system/bin/su");
            if (!f.exists()) {
                f = new File("/system/xbin/su");
            }
            return f.exists();
        } catch (Exception e) {
            Logger2.debug("Get root status error:" + e.getMessage());
        }

        return false;
    }

    /**
     * Keeps every value a string; JSONObject.put with null removes the key instead of storing it.
     */
    private static String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }
}
