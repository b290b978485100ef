/*
 * Keeps a set of ad SDK wrappers keyed by name, forwards activity lifecycle calls to the
 * initialized ones, and relays their ad events to native code on the GL thread. SDKs are
 * registered with addAdSdk, either directly or by class name through reflection, and receive this
 * object as their listener. Each SDK is initialized when the activity is created, when it starts
 * if native code asks for it, or on demand through initServiceByName. A preference marker written
 * around each init lets the next construction detect a crash during it. The static entry points go
 * through the last constructed instance, and display arms a start timeout that the watch and
 * finish callbacks cancel.
 */
package com.sylarix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.sylarix.engine.Advertising;
import com.sylarix.engine.Engine;
import com.sylarix.engine.EngineActivity;
import com.sylarix.township.CkLog;
import com.sylarix.township.lib.Misc;
import com.sylarix.township.lib.Settings;
import com.sylarix.township.lib.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SylarixVideoAd implements ISylarixAdListener, Advertising.Interface {
    // Tag for logs
    private static final String TAG = "VideoAd";
    // Static instance used by the static entry points and listeners
    private static SylarixVideoAd instance = null;
    /**
     * Set when display hands an ad to an SDK and cleared by onVideoAdFinishPlay. While it is set,
     * resuming the activity hides the native overlay.
     */
    private static boolean opened = false;

    /**
     * Keyed by each SDK's name(), so registering a second SDK with the same name replaces the
     * first.
     */
    private ConcurrentHashMap<String, ISylarixAd> mAdSdks = new ConcurrentHashMap<String, ISylarixAd>();
    private String mUserId = "";
    private String mWebViewUserAgent;

    /**
     * Preference key holding the name of the SDK whose init is in progress. It is empty or absent
     * when no init is running.
     */
    private static final String AWAITING_VIDEOAD_INIT = "AwaitingVideoAdInit";
    private static final String VIDEOAD_CRASHED_ONINIT = "VideoAdCrashedOnInit";

    /**
     * One timeout shared by all SDKs. display restarts it, and onVideoAdWatch and
     * onVideoAdFinishPlay cancel it.
     */
    private static Timeout startTimer = new Timeout();
    private String mAndroidId = "";

    //region Initializing
    public SylarixVideoAd() {
        // The static entry points use whichever instance was constructed last.
        instance = this;
        CheckForCrash();
    }

    /**
     * For each comma-separated path under the external cache directory that already exists,
     * creates an empty .nomedia file if one is missing, so the media scanner skips that directory.
     * A failure on one path is logged and the loop moves on to the next path. This runs on each
     * activity pause.
     */
    private void CheckNoMedia(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs == null) {
            return;
        }

        // paths are comma separated, relative to activity.getExternalCacheDir();
        String list = prefs.getString("_NoMediaCheckDirs_", "/supersonicads/graphicAssets,/UnityAdsCache");
        String[] paths = TextUtils.split(list, ",");
        for (String path : paths) {
            try {
                // The path is appended as a string, so each entry must start with "/", as both
                // defaults do.
                File dir = new File(activity.getExternalCacheDir() + path);
                if (dir.exists()) {
                    File nomediaFile = new File(activity.getExternalCacheDir() + path, ".nomedia");
                    if (!nomediaFile.exists()) {
                        Log.i(TAG, "Create nomedia: " + nomediaFile.getPath());
                        nomediaFile.createNewFile();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Error, can't create .nomedia, e:" + e.getMessage());
            }
        }
    }

    private String WaitingForInitService(SharedPreferences prefs) {
        if (prefs == null) {
            return "";
        }

        return prefs.getString(AWAITING_VIDEOAD_INIT, "");
    }

    private void SetWaitingForInit(SharedPreferences prefs, String sdk) {
        if (prefs == null) {
            return;
        }

        // commit writes synchronously, so the marker is already stored before the SDK's init code
        // runs and survives if the process dies during it. The reset below uses the asynchronous
        // apply.
        prefs.edit().putString(AWAITING_VIDEOAD_INIT, sdk).commit();
    }

    private void ResetWaitingForInit(SharedPreferences prefs) {
        if (prefs == null) {
            return;
        }

        prefs.edit().remove(AWAITING_VIDEOAD_INIT).apply();
    }

    /**
     * If the previous run crashed while a marker was set, the marker's SDK name is copied to
     * VIDEOAD_CRASHED_ONINIT. Whenever preferences are available, the marker is then cleared.
     */
    private void CheckForCrash() {
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs == null) {
            return;
        }

        if (Misc.didAppCrash()) {
            String value = WaitingForInitService(prefs);
            if (!value.isEmpty()) {
                prefs.edit().putString(VIDEOAD_CRASHED_ONINIT, value).apply();
            }
        }
        ResetWaitingForInit(prefs);
    }

    public void addAdSdk(ISylarixAd sdk) {
        if (sdk == null) {
            return;
        }

        sdk.setListener(this);
        // put throws NullPointerException on a null name, because ConcurrentHashMap rejects null
        // keys.
        mAdSdks.put(sdk.name(), sdk);
    }

    public boolean addAdSdk(String className, Object ... args) {
        try {
            Class<?> classDefinition = Class.forName(className);
            Constructor<?>[] constructors = classDefinition.getConstructors();
            // Uses the first public constructor, so args must match it. A class that is missing,
            // has no public constructor, or does not implement ISylarixAd makes this return false.
            ISylarixAd sdk = (ISylarixAd)constructors[0].newInstance(args);
            addAdSdk(sdk);
        } catch (Exception e) {
            Log.d(TAG, className + ", exception:" + e.getMessage());
            return false;
        }
        return true;
    }

    private enum InitType {
        ONCREATE, // init service when activity.onCreate() is called
        ONSTART, // init service when activity.onStart() is called
        AFTERLOAD // init service on request through initServiceByName()
    }

    private void initService(Activity activity, ISylarixAd sdk, InitType type) {
        initService(activity, sdk, type, "");
    }

    /**
     * Initializes one SDK unless policy forbids it or it is already initialized. The network name
     * is what gets reported to native code, and an empty one falls back to sdk.name().
     */
    private void initService(Activity activity, ISylarixAd sdk, InitType type, String network) {
        if (sdk == null) {
            return;
        }
        SharedPreferences prefs = Engine.getPreferences();

        if (prefs == null) {
            return;
        }

        // The policy check is skipped only when the _VideoAdCheckPolicyDisabled_ preference is
        // true. Otherwise a deleted city blocks every init.
        if (!prefs.getBoolean("_VideoAdCheckPolicyDisabled_", false) && Settings.isCityDeleted()) {
            log("init service skipped by policy", sdk.name());
            return;
        }

        if (!sdk.initialized()) {
            log("init service " + type.toString(), sdk.name());

            // The marker brackets the lifecycle calls below, so a crash inside them is detected by
            // CheckForCrash on the next run.
            SetWaitingForInit(prefs, sdk.name());

            try {
                // AFTERLOAD runs create, start and resume together because the activity is already
                // past those stages. ONCREATE and ONSTART only call onCreate, and
                // onActivityStarted and onActivityResumed deliver the later stages.
                if (type == InitType.AFTERLOAD) {
                    sdk.onCreate(activity);
                    sdk.onStart(activity);
                    sdk.onResume(activity);
                }
                else if (type == InitType.ONCREATE || type == InitType.ONSTART) {
                    sdk.onCreate(activity);
                }
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " init service exception: " + err.toString());
            }
            ResetWaitingForInit(prefs);
            onInitService(TextUtils.isEmpty(network) ? sdk.name() : network);
        } else {
            log("already inited", sdk.name());
        }
    }

    /**
     * Drops the runnable with an error log when there is no current activity.
     */
    private static void runOnUiThread(Runnable newRunnable) {
        EngineActivity activity = Engine.getActivity();
        if (activity != null) {
            activity.runOnUiThread(newRunnable);
        } else {
            Log.e(TAG, "Skip runUiThread activity is null.");
        }
    }

    /**
     * network picks the registered SDK by key, and adNetwork is the name reported to native code
     * after init. Nothing happens if the activity is missing or not visible, or if no instance
     * exists.
     */
    public static void initServiceByName(final String network, final String adNetwork) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EngineActivity activity = Engine.getActivity();

                if (activity == null || !activity.isVisible) {
                    Log.i(TAG, "skip init " + adNetwork + ", activity isn't visible");
                    return;
                }

                if (instance != null) {
                    ISylarixAd sdk = instance.mAdSdks.get(network);
                    instance.initService(activity, sdk, InitType.AFTERLOAD, adNetwork);
                }
            }
        });
    }
    //endregion

    //region Activity lifecycle
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        SharedPreferences prefs = Engine.getPreferences();

        if (prefs == null) {
            return;
        }

        // Tries to initialize every registered SDK as the activity is created.
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null) {
                continue;
            }

            initService(activity, sdk, InitType.ONCREATE);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Initializing in the first loop before starting in the second lets SDKs initialized here,
        // which only got onCreate, also receive onStart.
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || sdk.initialized()) {
                continue;
            }
            // Native code decides, per SDK name, whether an uninitialized SDK is initialized at
            // start.
            if (nativeShouldInitializeServiceOnStart(sdk.name())) {
                initService(activity, sdk, InitType.ONSTART);
            }
        }

        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || !sdk.initialized()) {
                continue;
            }
            try {
                sdk.onStart(activity);
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " onStart exception: " + err.toString());
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to the activity while an ad is still flagged as open hides the native overlay
        // on the GL thread.
        if (opened) {
            Engine.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeHideOverlay();
                }
            });
        }

        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || !sdk.initialized()) {
                continue;
            }
            try {
                sdk.onResume(activity);
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " onResume exception: " + err.toString());
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || !sdk.initialized()) {
                continue;
            }
            try {
                sdk.onPause(activity);
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " onPause exception: " + err.toString());
            }
        }

        // Runs after every initialized SDK has been paused.
        CheckNoMedia(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || !sdk.initialized()) {
                continue;
            }
            try {
                sdk.onStop(activity);
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " onStop exception: " + err.toString());
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk == null || !sdk.initialized()) {
                continue;
            }
            try {
                sdk.onDestroy(activity);
            } catch (Throwable err) {
                Log.e(TAG, sdk.name() + " onDestroy exception: " + err.toString());
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Returns true for the first initialized SDK that consumes the back press. The map's
        // iteration order is unspecified, and any throwable ends the search with false.
        if (instance == null) {
            return false;
        }
        try {
            for (ISylarixAd sdk : instance.mAdSdks.values()) {
                if (sdk.initialized() && sdk.onBackPressed()) {
                    return true;
                }
            }
        } catch (Throwable err) {

        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }


    @Override
    public void setImmersiveMode(boolean immersiveMode) {
    }
    //endregion

    //region Controlling the ad
    public static void request(final String network, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance == null) {
                    return;
                }
                try {
                    ISylarixAd sdk = instance.mAdSdks.get(network);
                    if (sdk != null && sdk.initialized()) {
                        sdk.requestVideo(data);
                    }
                } catch (Throwable err) {
                    Log.e(TAG, network + " request data(" + data + ") exception: " + err.toString());
                }
            }
        });
    }
    /**
     * Shows an ad on the UI thread. When the SDK cannot show it, native code is told at once that
     * the ad finished and failed.
     */
    public static void display(final String network, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instance == null) {
                    return;
                }

                // data may be a JSON object whose "name" is the ad type passed to hasVideo()

                String type = network;
                // For example, with network "abc": data {"name":"reward"} gives type "reward",
                // data {} gives "" and then "abc", and non-JSON data is logged and keeps "abc".
                try {
                    if(!TextUtils.isEmpty(data)) {
                        JSONObject json = new JSONObject(data);
                        type = json.has("name") ? json.getString("name") : "";
                    }
                } catch (JSONException err) {
                    Log.e(TAG, network + " display data(" + data + ") JSONException: " + err.toString());
                }

                // just in case
                if(TextUtils.isEmpty(type)) {
                    type = network;
                }

                try {
                    ISylarixAd sdk = instance.mAdSdks.get(network);
                    if (sdk != null && sdk.initialized() && sdk.hasVideo(type)) {
                        SylarixVideoAd.opened = true;
                        // Timeout in ms from shared preferences, 10000 by default. Cancelling
                        // first leaves only one timeout pending.
                        int vastTimeout = Engine.getSharedPreferencesInt("VideoAdStartTimeout", 10000);
                        startTimer.cancel();
                        startTimer.start(type, instance, vastTimeout);
                        sdk.display(data);
                        return;
                    }
                } catch (Throwable err) {
                    Log.e(TAG, network + " display data(" + data + ") exception: " + err.toString());
                }
                // onVideoAdFinishPlay runs first, so opened is cleared and the timeout cancelled
                // before the failure is reported.
                instance.onVideoAdFinishPlay(type);
                instance.onVideoAdFailed(type);
            }
        });
    }
    /**
     * Reads the map from the caller's thread and reports false on any throwable from the SDK.
     */
    public static boolean isReady(String network, String name) {
        // we don't need run on ui thread here
        if (instance == null) {
            return false;
        }
        try {
            ISylarixAd sdk = instance.mAdSdks.get(network);
            if (sdk != null && sdk.initialized() && sdk.hasVideo(name)) {
                return true;
            }
        } catch (Throwable err) {
            Log.e(TAG, network + " isReady data(" + name + ") exception: " + err.toString());
        }

        return false;
    }
    public static String[] getSdks() {
        // we don't need run on ui thread here
        if (instance == null) {
            return new String[0];
        }

        // Returns a copy of the registered names, in the map's unspecified order.
        ArrayList<String> keys = Collections.list(instance.mAdSdks.keys());
        return keys.toArray(new String[keys.size()]);
    }
    //endregion

    //region Callbacks
    private void onInitService(final String network) {
        log("onInitService", network);
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnInitService(network);
            }
        });
    }

    @Override
    public void log(String message, String network) {
        if (isLogEnabled() || isTestMode()) {
            Log.d(TAG, network + ": " + message);
        }
    }

    @Override
    public boolean isLogEnabled() {
        // enable advertising log when CkLog is loggable
        if (CkLog.isLoggable()) {
            return true;
        }

        // Logging is on when CkLog is loggable, or else when the VideoAdLogEnabled preference is
        // true.
        return Utils.getSharedPreferencesBool("VideoAdLogEnabled", false);
    }

    public static boolean onScreen() {
        return opened;
    }

    /**
     * Returns true as soon as one initialized SDK handles the result, and false if none does.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISylarixAd sdk : mAdSdks.values()) {
            if (sdk.initialized() && sdk.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    public static String getLaunchToastMessage() {
        String Message = "";

        // we don't need run on ui thread here
        if (instance == null) {
            return Message;
        }

        // Since isTestMode always returns false here, any registered SDK yields an empty message.
        // Only an empty registry yields the "disabled" text.
        if (instance.mAdSdks.size() > 0)
        {
            if (instance.isTestMode())
                Message = "VideAd Test enabled";
        }
        else
            Message = "All SDK's are disabled";
        return Message;
    }

    public static boolean serviceWasInitialized(String network) {
        // we don't need run on ui thread here
        if (instance == null) {
            return false;
        }
        try {
            ISylarixAd sdk = instance.mAdSdks.get(network);
            if (sdk != null && sdk.initialized()) {
                return true;
            }
        } catch (Throwable err) {
            Log.e(TAG, network + " serviceWasInitialized exception: " + err.toString());
        }
        return false;
    }

    /**
     * Always empties the SDK registry. Unless ForgetDataDisabled is set, it then clears and
     * deletes every shared-preferences file except the package's default one.
     */
    public static void forgetData() {
        if(instance != null) {
            instance.mAdSdks.clear();
        }

        if (Utils.getSharedPreferencesBool("ForgetDataDisabled", false)) {
            return;
        }

        Engine.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = Engine.getContext();
                if (context == null) {
                    return;
                }

                String TAG = "VideoAd";
                Log.i(TAG, "Clear shared_prefs");

                String sharedName = context.getPackageName() + "_preferences.xml";

                File appDir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
                String[] prefs = appDir.list();

                // Each file is first cleared through the SharedPreferences API, for example
                // "foo.xml" as preferences "foo". After a one-second pause on the UI thread, the
                // files themselves are deleted.
                for (String pref : prefs) {
                    if (TextUtils.isEmpty(pref) || !TextUtils.equals(pref, sharedName)) {
                        pref = pref.replace(".xml", "");
                        try {
                            context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().clear().commit();
                        } catch (NullPointerException ignore) {
                        }
                    }
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignore) {
                }

                for (String pref : prefs) {
                    if (TextUtils.isEmpty(pref) || !TextUtils.equals(pref, sharedName)) {
                        File preferencesFile = new File(appDir, pref);
                        preferencesFile.delete();
                    }
                }
            }
        });
    }

    //endregion

    private String ReplaceEncoded(String dst, String oldChar, String newChar) {
        try {
            newChar = URLEncoder.encode(newChar, "utf-8");
            return dst.replace(oldChar, newChar);
        } catch (Exception e) {
            Log.e(TAG, "ReplaceEncoded excepction: " + e.getMessage());
        }
        return dst.replace(oldChar, newChar);
    }

    @Override
    public String fillVastTag(String srcVast) {
        return VideoAdUtils.fillVastTag(srcVast);
    }

    /**
     * While no user id has been set, returns the stored AdvertisingId preference, or "" if there
     * is none, without caching it.
     */
    @Override
    public String getUserId() {
        if ("".equals(mUserId)) {
            SharedPreferences prefs = Engine.getPreferences();
            if (prefs != null) {
                return prefs.getString("AdvertisingId", "");
            }
        }
        return mUserId;
    }

    /**
     * Keeps VideoAdUtils's copy in step with this one.
     */
    public void setUserId(String userID) {
        mUserId = userID;
        VideoAdUtils.setUserId(userID);
    }

    public void setAndroidId(String androidId) {
        mAndroidId = androidId;
        VideoAdUtils.setAndroidId(androidId);
    }

    // ISylarixAdListener
    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isPolicyAccepted() {
        return !Settings.isCityDeleted();
    }

    @Override
    public void onVideoAdWatch(final String network) {
        log("onVideoAdWatch", network);
        // video appeared on screen

        startTimer.cancel();
        SharedPreferences prefs = Engine.getPreferences();
        if (prefs != null) {
            prefs.edit().putString("DelayedOnVideoAdWatch", network).commit();
        }

        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeCheckDelayedOnVideoAdWatch();
            }
        });
    }

    @Override
    public void onVideoAdFinishPlay(final String network) {
        log("onVideoAdFinishPlay", network);
        // video disappeared from the screen
        opened = false;

        startTimer.cancel();
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoAdFinishPlay(network);
            }
        });
    }

    @Override
    public void onVideoAdCancelled(final String network) {
        log("onVideoAdCancelled", network);
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoAdCancelled(network);
            }
        });
    }

    @Override
    public void onVideoAdReward(final String network) {
        log("onVideoAdReward", network);
        // The UI notification is called on the caller's thread, and the reward itself is then
        // delivered on the GL thread.
        nativeOnVideoAdRewardUi(network);

        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoAdReward(network);
            }
        });
    }

    @Override
    public void onVideoAdFailed(final String network) {
        log("onVideoAdFailed", network);
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoAdFailed(network);
            }
        });
    }

    @Override
    public void onVideoAdClicked(final String network) {
        log("onVideoAdClicked", network);
        Engine.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnVideoAdClicked(network);
            }
        });
    }

    /**
     * Implemented in native code. Each callback above queues its call on the GL thread, except
     * nativeOnVideoAdRewardUi.
     */
    public static native void nativeOnVideoAdCrashByCode();
    public static native void nativeOnInitService(String network);
    public static native void nativeCheckDelayedOnVideoAdWatch();
    public static native void nativeOnVideoAdFinishPlay(String network);
    public static native void nativeOnVideoAdCancelled(String network);
    public static native void nativeOnVideoAdReward(String network);
    public static native void nativeOnVideoAdRewardUi(String network);
    public static native void nativeonVideoAdLoadFail(String network);
    public static native void nativeOnVideoAdFailed(String network);
    public static native void nativeOnVideoAdClicked(String network);
    public static native boolean nativeShouldInitializeServiceOnStart(String network);
    public static native void nativeHideOverlay();
}
