/*
 * Keeps the host app's context, id, channel, version and name in one lazily created instance, and
 * starts the SDK. initSdk, or initWithActivity, which also keeps the activity for screen metrics,
 * fills these fields, reads package data, takes a WebView user agent and requests the OAID. The
 * OAID callback then calls startSdk, which loads AnalyseConfig, builds the device info, queues a
 * MessageTask and records an "init" event. getCommonParams builds the app block of every upload
 * once and caches it.
 */
package com.selrirex.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvomex.quicksdk.UnionOAIDSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private static AppInfo instance = null;
    public static String oaid = "";
    public static String userAgent = "";

    private String appId;
    private String channel;
    private Context context;
    private JSONObject commonJson = null;
    private String versionName;
    private String appName;

    private Activity activity = null;

    /**
     * Builds a WebView only to read its default user-agent string; any exception, such as a
     * WebView that cannot be created, yields an empty string.
     */
    public static String getUserAgent(Context context) {
        try {
            WebView v = new WebView(context);
            v.layout(0, 0, 0, 0);
            WebSettings settings = v.getSettings();
            Logger2.info("getUserAgentString:" + settings.getUserAgentString());
            return settings.getUserAgentString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Checks against the current Binder calling pid and uid, which outside a binder call are the
     * app's own, so this tests the app's own grant. Returns false before initSdk has stored a
     * context.
     */
    public static boolean hasPermission(String permission) {
        Context context = AppInfo.getContext();
        return context != null && context.getApplicationContext().checkPermission(
                permission, Binder.getCallingPid(), Binder.getCallingUid()
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context must be non-null because getPackageManager is called on it directly. A missing
     * package only leaves versionName and appName unset. startSdk is not called here but from the
     * OAID callback, so nothing is recorded or sent until the OAID arrives.
     */
    public static void initSdk(Context context, String appid, String channel) {
        AppInfo.getInstance().context = context;
        AppInfo.getInstance().appId = appid;
        AppInfo.getInstance().channel = channel;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            AppInfo.getInstance().versionName = pi.versionName;
            AppInfo.getInstance().appName = pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger2.info("init CCAnalyse success, version: " + SdkBuildConfig.SDK_VERSION
                + ", appId:" + AppInfo.getInstance().appId
                + ", channel: " + AppInfo.getInstance().channel
        );

        userAgent = getUserAgent(context);
        Logger2.info("getua:" + userAgent);
        UnionOAIDSDK.getOAIDSDK(context, new UnionOAIDSDK.OAIDCallback() {
            @Override
            public void onOAIDReceived(String s) {
                Logger2.info("UnionOAIDSDK:" + s);
                // The OAID is stored before startSdk so that the device info built inside startSdk
                // records it under key "21".
                oaid = s;
                AppInfo.startSdk();
            }
        });
    }

    /**
     * Detects the optional library only by trying to load the class by name; any failure to load
     * counts as absent.
     */
    public static boolean isMdidSdkPresent() {
        try {
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static void initWithActivity(Activity activity, String appId, String channel) {
        AppInfo.getInstance().activity = activity;
        AppInfo.initSdk(activity, appId, channel);
    }

    /**
     * Order matters: the config must be loaded before anything reads AnalyseConfig, and
     * getUniqueId is called for its side effect of building the cached device JSON, while its
     * return value is discarded.
     */
    public static void startSdk() {
        // load config
        AnalyseConfig.load(AppInfo.getAppId());

        // init all info
        DeviceInfo.getUniqueId();

        TaskExecutor.execute(new MessageTask(0));

        // send init
        CocoAnalyse.getReporter().recordEvent("init", true);
    }

    public static String getAppId() {
        return getInstance().appId;
    }

    public static String getChannel() {
        return getInstance().channel;
    }

    public static String getVersionName() {
        return getInstance().versionName;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static JSONObject getCommonParams() throws JSONException {
        AppInfo self = getInstance();

        // Built on first call and then the same object is returned for every payload, so fields
        // changed after that never reach uploads; the context must already be set or
        // getPackageName throws.
        if (self.commonJson == null) {
            self.commonJson = new JSONObject();


            self.commonJson.put("7", self.appId); // app id
            self.commonJson.put("9", self.channel); // channel
            self.commonJson.put("5", SdkBuildConfig.SDK_VERSION); // sdk version

            self.commonJson.put("48", self.context.getPackageName()); // package name
            self.commonJson.put("8", self.versionName); // app version
            try {
                // UTF-8 is a charset every Java runtime must support, so this catch is not reached
                // in practice.
                self.commonJson.put("55", URLEncoder.encode(self.appName, "UTF-8")); // app name
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return self.commonJson;
    }

    /**
     * Lazily creates the single instance that every static accessor reads and writes.
     */
    private static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }

        return instance;
    }

    public static Activity getActivity() {
        return AppInfo.getInstance().activity;
    }

}
