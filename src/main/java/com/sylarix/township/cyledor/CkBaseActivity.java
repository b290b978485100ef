package com.sylarix.township.cyledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selrirex.analyse.CocoAnalyse;
import com.sylarix.engine.Advertising;
import com.sylarix.engine.EngineActivity;
import com.sylarix.lib.SylarixVideoAd;
import com.sylarix.township.AnyAnalytics;
import com.sylarix.township.BuildConfig;
import com.sylarix.township.QuickSDKManager;

/**
 * Channel base of the game activity: it owns the video-ad hub, gives the channel id, starts the
 * channel's own SDKs once the channel SDK is up, starts login, and sets up picture saves.
 */
public abstract class CkBaseActivity extends EngineActivity {

    /**
     * The current game activity, set in onCreate.
     */
    public static CkBaseActivity mActivity;

    /**
     * A picture save waiting for the permission answer, and the address of its image.
     */
    public static boolean bSavePicDownload = false;
    public static String savePicPath;

    public SylarixVideoAd mSylarixVideoAd;

    protected abstract void channelShouldLogin();

    public abstract String GetHWTFSubChannel();

    public abstract String readTxtFile(String fileName);

    /**
     * Asks for the permissions; the answer goes on to login or to a pending picture save.
     */
    public abstract void CheckPermission();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyAnalytics.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSylarixVideoAd.handleActivityResult(requestCode, resultCode, data);
    }

    public void initSylarixVideoAd() {
        mSylarixVideoAd = new SylarixVideoAd();
        Advertising.register(mSylarixVideoAd);
    }

    public String getChannelId() {
        return BuildConfig.CHANNEL;
    }

    /**
     * Starts the SDKs of this channel that wait for the channel SDK's init. Analytics starts after
     * this activity's onResume has run, so its first start opens the foreground period now on.
     */
    public void initChannel() {
        boolean analyticsStarted = CocoAnalyse.isInited();
        AnyAnalytics.init(this, CocoAnalyse.readMetaData(this, "coco_aid"), getChannelId());
        if (!analyticsStarted) {
            AnyAnalytics.onResume(this);
        }
    }

    public void loginDelay(int ms) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                channelShouldLogin();
                QuickSDKManager.tryLogin();
            }
        }, ms);
    }

    /**
     * Called by the engine from any thread: saves the image at url to the album once the
     * permission request is answered.
     */
    public static void SavePicture(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bSavePicDownload = true;
                savePicPath = url;
                mActivity.CheckPermission();
            }
        });
    }
}
