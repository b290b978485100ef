/*
 * Static entry point for analytics. init reads identifiers from manifest meta-data, stores the
 * sandbox value, passes the identifiers to AppInfo and sets inited. After that, onResume and
 * onPause forward activity lifecycle events to the lazily created Reporter. Lifecycle calls made
 * before a successful init are ignored, and a second init only logs an error, so init must run
 * once before the hooks have any effect.
 */
package com.selrirex.analyse;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valnetec.analyse.game.CCAccount;

public class CocoAnalyse {
	private static Analyser analyser;
	private static Reporter reporter;
	private static String sandbox = "";
	private static boolean inited = false;
	private static CCAccount account;

	public static void init(Activity activity) {
		String cocoAId = readMetaData(activity, "coco_aid");
		String cocoCid = readMetaData(activity, "coco_cid"); // 渠道号

		// An absent coco_aid entry comes back from readMetaData as an empty string, so init stops
		// here and inited stays false. An absent coco_cid is passed on as an empty string.
		if (cocoAId.length() == 0) {
			Logger2.error("init CCAnalyse failed, coco_id must be defined in AndroidManifest.xml");
			return;
		}
		init(activity, cocoAId, cocoCid);
	}

	public static void onResume(Activity activity) {
		if (inited)
			getReporter().onActivityResumed(activity);
	}

	public static void onPause(Activity activity) {
		if (inited)
			getReporter().onActivityPaused(activity);
	}

	/**
	 * 沙箱判断
	 */
	public static String getSandbox() {
		return sandbox;
	}

	/**
	 * 初始化状态判断
	 */
	public static boolean isInited() {
		return inited;
	}

	/**
	 * Created on first call without locking, and the same field is returned afterwards.
	 */
	public static Analyser getAnalyser() {
		if (analyser == null)
			analyser = new DefaultAnalyser();
		return analyser;
	}

	public static Reporter getReporter() {
		if (reporter == null)
			reporter = new AnalyseEventReporter();
		return reporter;
	}

	public static void init(Activity activity, String cocoAnalyseAppId, String channelId) {
		if (inited) {
			Logger2.error("Coco Analyse alread init");
		} else {
			sandbox = readMetaData(activity, "coco_sandbox");
			AppInfo.initWithActivity(activity, cocoAnalyseAppId, channelId);
			// Must be set before onResume below, which does nothing while inited is false.
			inited = true;
			onResume(activity);
		}
	}

	public static void init(Context context, String cocoAnalyseAppId, String channelId) {
		if (inited) {
			Logger2.error("Coco Analyse alread init");
		} else {
			// Unlike the Activity overload, this path reads no coco_sandbox value and sends no
			// resume event.
			AppInfo.initSdk(context, cocoAnalyseAppId, channelId);
			inited = true;
		}
	}

	/**
	 * Returns the value's toString form, or an empty string when the package, the meta-data bundle
	 * or the key is missing, which is why init tests length rather than null.
	 */
	public static String readMetaData(Context context, String name) {
		Object tmp = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				Bundle metaData = appInfo.metaData;
				if (metaData != null) {
					tmp = metaData.get(name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}

		if (tmp == null) {
			return "";
		}
		return tmp.toString();
	}

	public static void setAccount(CCAccount ccAccount) {
		account = ccAccount;
	}

	public static CCAccount getAccount() {
		return account;
	}
}
