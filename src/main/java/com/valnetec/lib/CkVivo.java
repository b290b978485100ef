/*
 * Adapts a vivo reward video to the ISylarixAd interface: onCreate builds the video with this
 * object as its listener, requestVideo loads it, and display shows it after noting which ad type
 * to report under. The video's callbacks then forward shown, clicked, reward, cancel and finish
 * events to the listener given to setListener, each tagged with that type.
 */
package com.valnetec.lib;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sylarix.lib.ISylarixAd;
import com.sylarix.lib.ISylarixAdListener;
import com.vivo.mobilead.stub.VivoRewardVideo;

import org.json.JSONObject;

/**
 * vivo video ad adaptee: drives the vivo reward video and reports its events to the listener
 * under the ad type that display() was asked for.
 */
public class CkVivo implements ISylarixAd, VivoRewardVideo.Listener {
    private static final String NAME = "vivo";

    private ISylarixAdListener mListener;
    private VivoRewardVideo mVideo;
    /**
     * The ad type sent with every listener event; it falls back to NAME whenever display gets no
     * usable "name".
     */
    private String mGroupId = NAME;
    /**
     * Set by onAdReward and cleared before each show, so onAdClosed can tell a fully watched video
     * from one closed early.
     */
    private boolean mRewarded;

    @Override
    public String name() {
        return NAME;
    }

    @Override
    public void onCreate(Activity activity) {
        mVideo = new VivoRewardVideo(this);
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void setListener(ISylarixAdListener listener) {
        mListener = listener;
    }

    @Override
    public boolean initialized() {
        // True only once onCreate has built the video.
        return mVideo != null;
    }

    @Override
    public boolean hasVideo(String groupId) {
        // The group id is not consulted; one loaded video serves any group.
        return mVideo.isLoaded();
    }

    @Override
    public void requestVideo(String groupId) {
        log("request");
        mVideo.load();
    }

    // data is display's JSON data; its "name" is the ad type, as SylarixVideoAd.display reads it.
    @Override
    public void display(String data) {
        // Reset first so a type from an earlier display does not carry over when this data has
        // none or cannot be parsed.
        mGroupId = NAME;
        try {
            if (!TextUtils.isEmpty(data)) {
                String type = new JSONObject(data).optString("name");
                if (!TextUtils.isEmpty(type)) {
                    mGroupId = type;
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; the video is still shown, reported under NAME.
            log("display data exception: " + e);
        }
        mRewarded = false;
        mVideo.show();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void log(String text) {
        if (mListener != null) {
            mListener.log(NAME, text);
        }
    }

    // VivoRewardVideo.Listener
    @Override
    public void onAdLoaded() {
        log("loaded");
    }

    @Override
    public void onAdShown() {
        mListener.onVideoAdWatch(mGroupId);
    }

    @Override
    public void onAdClicked() {
        mListener.onVideoAdClicked(mGroupId);
    }

    @Override
    public void onAdReward() {
        mRewarded = true;
        mListener.onVideoAdReward(mGroupId);
    }

    // Closed before the reward counts as cancelled.
    @Override
    public void onAdClosed() {
        if (!mRewarded) {
            mListener.onVideoAdCancelled(mGroupId);
        }
        // Finish is reported after any cancel, whether or not a reward was given.
        mListener.onVideoAdFinishPlay(mGroupId);
    }
}
