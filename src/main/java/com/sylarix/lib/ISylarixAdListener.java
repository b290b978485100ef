package com.sylarix.lib;

/**
 * A listener for all aspects of ad display lifecycle.
 */
public interface ISylarixAdListener {
	/**
	 * Called before an ad is displayed.
	 */
	void onVideoAdWatch(String groupId);
	/**
	 * Called when an interactive element in the ad creative is clicked.
	 */
	void onVideoAdClicked(String groupId);
	/**
	 * Called when the ad fails.
	 */
	void onVideoAdFailed(String groupId);
	/**
	 * Called when user should be rewarded.
	 */
	void onVideoAdReward(String groupId);
	/**
	 * Called after the ad has finished playing.
	 */
	void onVideoAdFinishPlay(String groupId);
	/**
	 * Called when the ad has been dismissed.
	 */
	void onVideoAdCancelled(String groupId);
	/**
	 * Redirect log through the listener
	 */
	void log(String tag, String message);
	/**
	 * Allow client to overwrite VAST tag
	 */
	String fillVastTag(String url);
	/**
	 * Returns user id
	 */
	String getUserId();
	/**
	 * Returns true if privacy policy has been accepted.
	 */
	boolean isPolicyAccepted();
	/**
	 * Returns true if logs needed
	 */
	boolean isLogEnabled();
	/**
	 * Returns true if test ads needed
	 */
	boolean isTestMode();
}
