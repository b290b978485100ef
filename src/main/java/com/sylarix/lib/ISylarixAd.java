package com.sylarix.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * Interface of any Sylarix Ad adaptee implementation.
 */
public interface ISylarixAd {
	
	// Gets the name of this adaptee
	String name();

	// Lifecycle events
	void onCreate(Activity activity);
	void onDestroy(Activity activity);
	void onStart(Activity activity);
	/**
	 * The only lifecycle event that takes no activity and returns a result.
	 */
	boolean onBackPressed();
	void onStop(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);

	/**
	 * The listener's callbacks take the same groupId strings that hasVideo, requestVideo and
	 * display take.
	 */
	void setListener(ISylarixAdListener listener);
	
	/**
	 * Returns true if this adaptee has been initialized.
	 */
	boolean initialized();

	/**
	 * Returns true if this adaptee is ready to display an video ad.
	 */
	boolean hasVideo(String groupId);

	/**
	 * Requests the ad to be loaded. Preloading may reduce the delay before showing an ad.
	 */
	void requestVideo(String groupId);

	/**
	 * Displays this adaptee's video ad.
	 */
	void display(String groupId);

	// Sends activity callback to this adaptee if needed.
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Redirects log messages to the listener.
	 */
	void log(String text);
}
