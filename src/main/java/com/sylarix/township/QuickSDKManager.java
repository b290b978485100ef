/*
 * Connects the native game layer to a channel login and payment SDK on Android. `init` registers
 * the SDK callbacks and starts the SDK. The login, pay, logout and exit calls are passed on to the
 * SDK, and each callback reports a numeric result code back through the native methods. All state
 * sits in static fields shared by the methods and callbacks, so `init` must run before anything
 * else to set the activity and the main-looper handler. Login is retried by `tryLogin`, which
 * reschedules itself and is steered by the `bLogining` and `bLogined` flags that the callbacks
 * reset. Real-name age data comes from an HTTP form post on a worker thread or from an SDK
 * extension callback, and reaches the native side through `nativeSetRealNameInfo`.
 */
package com.sylarix.township;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylarix.township.cyledor.CyleDorActivity;
import com.playrixvivo.BaseCallBack;
import com.playrixvivo.Extend;
import com.playrixvivo.Payment;
import com.playrixvivo.Platform;
import com.playrixvivo.Sdk;
import com.playrixvivo.User;
import com.playrixvivo.entity.GameRoleInfo;
import com.playrixvivo.entity.OrderInfo;
import com.playrixvivo.entity.UserInfo;
import com.playrixvivo.notifier.ExitNotifier;
import com.playrixvivo.notifier.InitNotifier;
import com.playrixvivo.notifier.LoginNotifier;
import com.playrixvivo.notifier.LogoutNotifier;
import com.playrixvivo.notifier.PayNotifier;
import com.playrixvivo.notifier.SwitchAccountNotifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSDKManager {
	
	static final String TAG = "QuickSDKManager";
	
	/**
	 * Message codes for `QuickHandler`; each `what` value selects one branch of `handleMessage`,
	 * and each is posted with its own delay elsewhere in the class.
	 */
	private static final int KEY_SDKINIT = 1;
	private static final int KEY_LOGINAGAIN = 2;
	private static final int KEY_SAMSUNGDELAYPAY = 3;
	private static final int KEY_SAMSUNGLOGINNOTICE = 4;
	private static final int KEY_XUNGUANGPAYNOTICE = 5;
	private static final int KEY_XUNGUANGLOGINNOTICE = 6;
	
	/**
	 * `mUid` is set on login success and passed to the special login notices. `mUserName` is the
	 * SDK user name sent as the user id in the real-name HTTP queries.
	 */
	public static String mUid = "";
	public static String mUserID = "";
	/**
	 * These hold payment details so that a delayed handler message can read them later. Each `pay`
	 * or `PaySuccessXg` call overwrites them, so a second payment inside the delay window would
	 * send its values for both notices.
	 */
	private static String mProductName = "";
	private static String mProductID = "";
	private static String mProductCount = "";
	private static String mOrderID = "";
	private static String mAmount = "";
	public static String mUserName = "";
	private static boolean bRealNameRegister = false;
	
	private static QuickHandler handler;
	
	/**
	 * When true, a failed SDK init simply calls `init` again with the same flag.
	 */
	private static boolean qReInit = false;
	
	/**
	 * Passed to `onSpecialLoginCallback`. `NewUser` and `PaySuccessXg` set it to true, and a login
	 * on the four listed channels sets it back to false.
	 */
	private static boolean isNewUser = false;
	
	private static boolean isCocosTourist = false;
	
	private static boolean bIsCheckCocosCocosRealNameCert = false;
	
	/**
	 * Bound to the main looper, so every posted message and runnable runs on the UI thread,
	 * whichever thread posted it.
	 */
	private static class QuickHandler extends Handler
    {
		
		public QuickHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// Posted one second after SDK init succeeds; the activity sets up its channel and then
			// schedules its own login two seconds later.
			case KEY_SDKINIT:
				cyledorActivity.initChannel();
				cyledorActivity.loginDelay(2000);
				
				break;
			case KEY_LOGINAGAIN:
				tryLogin();
				break;
			case KEY_SAMSUNGDELAYPAY:
				// Reads the fields that `pay` stored just before it posted this message with a
				// 1000 ms delay.
				cyledorActivity.mIQuickSDKManager.onSpecialPay(mOrderID, mProductID, mProductName,mProductCount,mAmount);
				break;
			case KEY_SAMSUNGLOGINNOTICE:
				cyledorActivity.mIQuickSDKManager.onSpecialLoginCallback(isNewUser,mUid);
				break;
			case KEY_XUNGUANGPAYNOTICE:
				cyledorActivity.mIQuickSDKManager.onXunGuangPayCallback(mUid, mProductID, mProductName, mProductCount, mAmount,mOrderID);
				break;
			case KEY_XUNGUANGLOGINNOTICE:
				cyledorActivity.mIQuickSDKManager.onSpecialLoginCallback(isNewUser,mUid);
				break;
			}
		}
    }
	
	/**
	 * Set by `init` and dereferenced by nearly every method and callback, so any call made before
	 * `init` throws a `NullPointerException`.
	 */
	public static CyleDorActivity cyledorActivity;
	
	/**
	 * The order matters here. The activity and handler are set first because the notifiers use
	 * both, and the notifiers are registered before `Sdk.init`, so the init result already has a
	 * listener when it is reported.
	 */
	public static void init(CyleDorActivity act, boolean isReinit)
	{
		cyledorActivity = act;
		
		qReInit = isReinit;
		
		// A new handler is made on every call, including the re-init done from the failure
		// callback. Messages still queued for the old handler run anyway, because both share the
		// main looper and read the same static fields.
		handler = new QuickHandler(Looper.getMainLooper());
		
		//调用设置横竖屏的SDK方法
		Platform.getInstance().setIsLandScape(true);
		
		initQkNotifiers();
		
		//调用SDK的init和onCreate方法,并传入当前Activity
		Sdk.getInstance().init(act, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
		Sdk.getInstance().onCreate(act);
	}
	
	public static void login()
	{
		// This does not call the SDK itself; it only asks the activity to run its permission
		// check.
		cyledorActivity.CheckPermission();
	}
	
	public static void CheckPermissionLogin()
	{
		// Stops a second SDK login while one is pending. The login and switch-account callbacks
		// clear the flag, and so does `tryLogin` just before it retries.
		if(bLogining) return;
		bLogining = true;
		CkLog.dd("QuickSDK login begin");
		User.getInstance().login(cyledorActivity);
	}
	
	private static boolean bLogining = false;
	/**
	 * A self-rescheduling poll. Channel types 11, 16, 66 and 363 repeat every 10 s and type 639
	 * every 30 s, even while a login is pending. Any other type stops the loop if `bLogining` is
	 * set, and otherwise repeats every 1 s. Every channel stops once `bLogined` is true. For
	 * example, channel 5 with no pending login checks the top activity now and again after 1000
	 * ms.
	 */
	public static void tryLogin( )
	{
		SharedPreferences settings = cyledorActivity.getSharedPreferences("MXCZ",  Context.MODE_PRIVATE);
		// The `first_login` key in the `MXCZ` preferences defaults to true, so the analytics event
		// fires only on the first run after install; `commit` writes the flag synchronously.
		if(settings.getBoolean("first_login", true))
		{
			CkLog.dd("first_loginfirst_loginfirst_loginfirst_loginfirst_login");
			settings.edit().putBoolean("first_login",false).commit();
			UMengAnalytics.onEvent("first_login");
		}
		
		int sleepTime = 0;
		int chanelId = Extend.getInstance().getChannelType();
		if(chanelId == 11 || chanelId == 16 ||chanelId == 66|| chanelId == 363 ) sleepTime = 10000;
		if(chanelId == 639) sleepTime =30000;
		if(sleepTime ==0 ){
			if(bLogining) return ;
			else{
				sleepTime = 1000;
			}
		}
		
		// A logged-in user ends the loop here. Logout success and switch-account failure clear
		// `bLogined` and post `KEY_LOGINAGAIN`, which starts the loop again.
		if(bLogined){
			return ;
		}
		final ActivityManager activityManager = (ActivityManager)cyledorActivity.getSystemService(Context.ACTIVITY_SERVICE); 
		//获取最多1个正在运行的任务 
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1); 
		//栈都是先进后出的，那么栈顶就是第一个 
		RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		ComponentName topActivity = runningTaskInfo.topActivity; 
		String name = topActivity.getShortClassName(); 
		CkLog.dd("current class name:" + name);
		// Login is started only while the game activity is on top of the task; when another
		// activity is in front, the loop just waits for the next tick.
		if(name.indexOf("CyleDorActivity") != -1) {
			// Cleared first so that the guard in `CheckPermissionLogin` does not block this retry
			// on the channels that keep polling while a login is pending.
			bLogining = false;
			login();
		}
		// Rescheduled on every pass that gets this far; only the early returns above end the loop.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				tryLogin();
			}
		}, sleepTime);
	}
	
	private static boolean bLogined = false;
	/**
	 * Channel type 308 logs out through extension function 308001, whose callback only logs. Every
	 * other channel calls `User.logout`, whose result arrives in the `LogoutNotifier` registered
	 * in `initQkNotifiers`.
	 */
	static public void logout()
	{
		if (Extend.getInstance().getChannelType() == 308) {
			if (Extend.getInstance().isFunctionSupported(308001))
			{	
				CkLog.dd("logoutlogoutlogoutlogoutlogout");
				BaseCallBack callback = new BaseCallBack() {
					@Override
					public void onSuccess(Object... objects) {
						CkLog.dd("verifyRealNameRegisterononSuccess");
						CkLog.dd("quicksdk call real_name_register success");
						
						if (objects != null
								&& objects.length > 0) {
							JSONObject result = (JSONObject) objects[0];
							CkLog.dd("quicksdk ==========" + result.toString());
							
						}
					}
					
					
					@Override
					public void onFailed(Object... objects) {
						CkLog.dd("308001308001308001");
						CkLog.dd("quicksdk 308001308001308001");
					}
				};
				Extend.getInstance().callFunctionWithParamsCallBack(cyledorActivity, 308001, callback);

			}
			else {
				CkLog.dd("不支持FuncType.308001308001");
			}
		} else {
			User.getInstance().logout(cyledorActivity);
		}
		
	}
	
	/**
	 * Takes one of three paths. Channel type 308, when the order is not `isBlablaOrder`, goes to
	 * the native side. Channel id `000012` stores the order and posts `KEY_SAMSUNGDELAYPAY`. All
	 * others build the role and order and call `Payment.pay`, whose result arrives in
	 * `PayNotifier`.
	 */
	static public void pay(String userId, String userLevel, String OrderId, String GoodId, String GoodName, String GoodNum, String GoodPrice, boolean isBlablaOrder)
	{
		CkLog.dd("QuickSDK pay orderID:" + OrderId);
		CkLog.dd("QuickSDK pay userID:" + userId);
		CkLog.dd("QuickSDK pay Level:" + userLevel);
		CkLog.dd("QuickSDK pay productCount:" + GoodNum);
		CkLog.dd("QuickSDK pay productName:" + GoodName);
		CkLog.dd("QuickSDK pay amount:" + GoodPrice);
		CkLog.dd("QuickSDK pay productID:" + GoodId);

		if (Extend.getInstance().getChannelType() == 308 && !isBlablaOrder) {
			CkLog.dd("308308308308308308308308308308" + "    " + GoodPrice);
			
			nativeisCocosLoginPay(userId, userLevel, OrderId,GoodId,GoodName,GoodNum,GoodPrice, isBlablaOrder);
		} else {
			String channelStr = cyledorActivity.getChannelId();
			CkLog.dd("channelID::" + channelStr);
			if (channelStr != null && channelStr.equals(new String("000012")))
			{
				mOrderID = OrderId;
				mProductID = GoodId;
				mProductName = GoodName;
				mProductCount = GoodNum;
				mAmount = GoodPrice;
				handler.sendEmptyMessageDelayed(KEY_SAMSUNGDELAYPAY, 1000);
			} else {
				GameRoleInfo roleInfo = new GameRoleInfo();
				
				roleInfo.setServerID("1");
				roleInfo.setServerName("Township");
				roleInfo.setGameRoleName(userId);
				roleInfo.setGameRoleID(userId);
				roleInfo.setGameUserLevel(userLevel);
				roleInfo.setVipLevel("0");
				roleInfo.setGameBalance("0");
				roleInfo.setPartyName("0");
				
				OrderInfo order = new OrderInfo();
				order.setCpOrderID(OrderId);
				order.setGoodsID(GoodId);
				order.setGoodsName(GoodName);
				order.setGoodsName(GoodName);
				// `GoodNum` and `GoodPrice` must be numeric strings: "3" gives count 3 and "6.00"
				// gives amount 6.0. A value such as "abc" throws `NumberFormatException` out of
				// `pay` before the SDK is called.
				order.setCount(Integer.valueOf(GoodNum));
				order.setAmount(Float.valueOf(GoodPrice));
				order.setExtrasParams("");
				Payment.getInstance().pay(cyledorActivity, order, roleInfo);
			}
		}
	}
	static public void openChannelBBS()
	{
		CkLog.dd("try to open bbs");
		
		// Extension function 101 is used by default and 300 for channel type 23. If the chosen
		// function is not supported, only a log line is written.
		int FuncType = 101;
		if(Extend.getInstance().getChannelType() == 23)
			FuncType = 300;
		
		if(Extend.getInstance().isFunctionSupported(FuncType))
		{
			CkLog.dd("supported bbs");
			CkLog.dd("supported bbs");
			Extend.getInstance().callFunction(cyledorActivity, FuncType);
		}
		else
		{
			CkLog.dd("unsupported bbs");
		}
	}
	
	/**
	 * Returns true when the SDK shows its own exit dialog, in which case `Sdk.exit` is run on the
	 * UI thread and the result comes back through `ExitNotifier`. False tells the caller the SDK
	 * has no dialog and the caller must handle exit itself.
	 */
	static public boolean tryExitBySDK()
	{
		if(Platform.getInstance().isShowExitDialog()){
			CkLog.dd("QuickSDK show exit dialog");
		    cyledorActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Sdk.getInstance().exit(cyledorActivity);
				}
			});
			return true;
		}
		return false;
	}
	
	/**
	 * Extension function 201 answers "0" for not a tourist and "1" for a tourist, and the answer
	 * is stored in `isCocosTourist` and sent to native. Any other answer leaves the field
	 * unchanged and sends nothing. The function is called again for the log lines and for each
	 * comparison, so one pass queries it up to four times.
	 */
	private static void isTourist(String userId, String channelStr, boolean isLogin) {
		CkLog.dd("isTouristisTouristisTouristisTourist");
		CkLog.dd("ExtendExtendExtendExtend " + Extend.getInstance().isFunctionSupported(201));
		CkLog.dd("callFunctioncallFunction " + Extend.getInstance().callFunction(cyledorActivity, 201));
		
		if (Extend.getInstance().isFunctionSupported(201))
		{
			if (Extend.getInstance().callFunction(cyledorActivity, 201).equals("0")) {
				CkLog.dd("nativeSetCoCosIsTourist(false)");
				isCocosTourist = false;
				nativeSetCoCosIsTourist(channelStr,userId,false, isLogin);
			} else if (Extend.getInstance().callFunction(cyledorActivity, 201).equals("1")) {
				CkLog.dd("nativeSetCoCosIsTourist(true)");
				isCocosTourist = true;
				nativeSetCoCosIsTourist(channelStr,userId,true,isLogin);
			}
			CkLog.dd("支持201支持201支持201支持201");

		}
		else {
			CkLog.dd("不支持201");
		}
	}
	
	/**
	 * For channel type 639, until `bRealNameRegister` becomes true, each call schedules another
	 * call one second later. The call only carries on when the game activity is on top, so the
	 * query repeats every second until the function 105 callback reports a registered user.
	 * Channel types 6 and 16 query an HTTP service; all other channels use extension function 105.
	 */
	public static void verifyRealNameRegister() {
		CkLog.dd("verifyRealNameRegister");
		CkLog.dd("do verifyRealNameRegister" + "      " + !bRealNameRegister);
		if (Extend.getInstance().getChannelType() == 639) {
			if (!bRealNameRegister) {
				CkLog.dd("308 5m秒拉取一次");
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						verifyRealNameRegister();
					}
				}, 1000);
				
				final ActivityManager activityManager = (ActivityManager)cyledorActivity.getSystemService(Context.ACTIVITY_SERVICE);
				//获取最多1个正在运行的任务
				List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
				//栈都是先进后出的，那么栈顶就是第一个
				RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
				ComponentName topActivity = runningTaskInfo.topActivity;
				String name = topActivity.getShortClassName();
				CkLog.dd("current class name:" + name);
				// The name is matched with a leading dot here, against the short class name that
				// `getShortClassName` returns.
				if (name.indexOf(".CyleDorActivity") == -1) {
					return;
				}
			}
		}
		
		CkLog.dd("Extend.getInstance().getChannelType() " + Extend.getInstance().getChannelType());
		if (Extend.getInstance().getChannelType() == 6) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// the signed time must match the time that is sent
					long time = new Date().getTime();
					// The form body carries the app id, while the signature covers the app key
					// instead. The signature is the hex MD5 of
					// `sdkUid=<name>&time=<ms>&appKey=<key>`, with the same `time` value used in
					// both places.
					StringBuffer sb = new StringBuffer();
					sb.append("sdkUid=")
					  .append(mUserName)
					  .append("&time=")
					  .append(time)
					  .append("&appId=")
					  .append("YOUR_APP_ID")
					  .append("&sign=")
					  .append(stringToMD5("sdkUid=" + mUserName + "&time=" + time + "&appKey=" + "YOUR_APP_KEY"));
					
					String url = "https://api.appchina.com/appchina-usersdk/anti/indulgenceV2.json?";
					
					// This blocks on the network, which is why it runs on a new thread rather than
					// the UI thread. A failed request returns "", and `new JSONObject("")` then
					// throws, so the catch block reports age 0.
					String userData = postFormData(url, sb, "utf-8");
					CkLog.dd("userDatauserDatauserData " + userData);
					
					try {
						JSONObject jsonObj = new JSONObject(userData);
						CkLog.dd("jsonObjjsonObj " + jsonObj);
						JSONObject data = jsonObj.getJSONObject("data");
						CkLog.dd("datadatadata " + data);
						if (data != null) {
							// A positive age is passed on and anything else becomes 0. For
							// example, age 25 gives `nativeSetRealNameInfo(25, true, 0)`. This
							// path always reports registered as true and recharge as 0.
							if (data.getInt("age") > 0) {
								CkLog.dd("IntegerInteger" + data.getInt("age"));
								nativeSetRealNameInfo(data.getInt("age"),true, 0);
							} else {
								nativeSetRealNameInfo(0,true, 0);
							}
						} else {
							nativeSetRealNameInfo(0,true, 0);
						}
					} catch (JSONException e) {
						nativeSetRealNameInfo(0,true, 0);
						e.printStackTrace();
					}
				}
			}).start();
			
			return;
		}
		
		CkLog.dd("Extend.getInstance().getChannelType() " + Extend.getInstance().getChannelType());
		if (Extend.getInstance().getChannelType() == 16) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuffer sb = new StringBuffer();
					sb.append("sdkuid=")
					  .append(mUserName)
					  .append("&appkey=")
					  .append("YOUR_APP_KEY");
					
					String url = "https://sdk.muzhiwan.com/oauth2/getuseridentity.php";
					
					String userData = postFormData(url, sb, "utf-8");
					
					try {
						JSONObject jsonObj = new JSONObject(userData);
						CkLog.dd("jsonObjjsonObj " + jsonObj);
						JSONObject data = jsonObj.getJSONObject("data");
						// An `oversea` user is reported with a fixed age of 20, skipping the age
						// field.
						if (data.getBoolean("oversea")) {
							nativeSetRealNameInfo(20,true, 0);
						} else {
							if (data != null) {
								if (data.getInt("age") > 0) {
									CkLog.dd("IntegerInteger" + data.getInt("age"));
									nativeSetRealNameInfo(data.getInt("age"),true, 0);
								} else {
									nativeSetRealNameInfo(0,true, 0);
								}
							} else {
								nativeSetRealNameInfo(0,true, 0);
							}
						}
					} catch (JSONException e) {
						nativeSetRealNameInfo(0,true, 0);
						e.printStackTrace();
					}
				}
			}).start();
			
			return;
		}
		
		// The callback needs all five keys; one missing key throws `JSONException`, which is
		// printed, and nothing is sent to native. The recharge value comes from `other` only for
		// users under 18 whose `other` parses as an int. For example, age 15 with other "50" gives
		// `(15, realName, 50)`, while age 20 gives `(20, realName, 0)`.
		if (Extend.getInstance().isFunctionSupported(105)) {
			CkLog.dd("isFunctionSupportedisFunctionSupported");
			
			BaseCallBack callback = new BaseCallBack() {
				@Override
				public void onSuccess(Object... objects) {
					CkLog.dd("verifyRealNameRegisterononSuccess");
					CkLog.dd("quicksdk call real_name_register success");
					
					if (objects != null
							&& objects.length > 0) {
						JSONObject result = (JSONObject) objects[0];
						CkLog.dd("quicksdk ==========" + result.toString());
						
						try {
							String uid = result.getString("uid");
							int age = result.getInt("age");
							boolean realName = result.getBoolean("realName");
							boolean resumeGame = result.getBoolean("resumeGame");
							String other = result.getString("other");
							
							if (Extend.getInstance().getChannelType() == 308) {
								bRealNameRegister = false;
							} else {
								bRealNameRegister = realName;
							}
							
							bRealNameRegister = realName;
							
							// A true `realName` here is what ends the once-per-second polling
							// started above for channel type 639.
							CkLog.dd("RealnameRegister:" + realName);
							if (age < 18 && isInt(other)) {
								CkLog.dd("IntegerInteger" + Integer.parseInt(other));
								nativeSetRealNameInfo(age, realName, Integer.parseInt(other));
							} else {
								nativeSetRealNameInfo(age, realName, 0);
							}
							
							// For channel type 308 the tourist check runs after the real-name
							// result, with `isLogin` true; the login callback runs the same check
							// with false.
							if (Extend.getInstance().getChannelType() == 308) {
								CkLog.dd("cocos登录");
								isTourist(mUid, cyledorActivity.getChannelId(), true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onFailed(Object... objects) {
					CkLog.dd("verifyRealNameRegisteronFailed");
					CkLog.dd("quicksdk call real_name_register failed");
				}
			};
			
			Extend.getInstance().callFunctionWithParamsCallBack(cyledorActivity, 105, callback);
		}
		else {
			CkLog.dd("不支持FuncType.REAL_NAME_REGISTER");
		}
	}
	
	/**
	 * Sends `post` as a URL-encoded form body and returns the whole response, with lines joined
	 * without separators. `setDoOutput(true)` makes an HTTP connection use POST. The body is
	 * written only when it is non-empty. Both streams are closed in `finally`, even when the
	 * request fails.
	 */
	public static String postFormData(String requestURL, StringBuffer post, String charset) {
		URLConnection conn = null;
		String result = "";
		OutputStreamWriter out = null;
		BufferedReader in = null;
		
		try {
			URL url = new URL(requestURL);
			conn = url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			out = new OutputStreamWriter(conn.getOutputStream(), charset);
			
			if (post != null && post.length() > 0) {
				out.write(post.toString());
				out.flush();
			}
			
			StringBuffer strBuf = new StringBuffer();
			
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			
			String line = null;
			while ((line = in.readLine()) != null) {
				strBuf.append(line);
			}
			result = strBuf.toString();
		} catch (Exception e) {
			// A failed or timed-out request gives "", which the callers read as no real-name data.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String stringToMD5(String plainText) {
		// Null or empty input gives "" rather than a digest.
		if (plainText == null || plainText.isEmpty())
			return "";
		byte[] secretBytes = null;
		try {
			// Algorithm names are matched case-insensitively, so "md5" finds MD5. `getBytes` uses
			// the platform default charset, so non-ASCII input hashes differently where that
			// charset differs.
			secretBytes = MessageDigest.getInstance("md5").digest(plainText.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有这个md5算法！");
		}
		// Sign 1 makes the digest read as a positive number; `toString(16)` drops leading zeros,
		// so a digest starting with byte 0x0a yields 31 digits before padding.
		String md5code = new BigInteger(1, secretBytes).toString(16);
		// left-pad with zeros to the full 32 hex digits
		while (md5code.length() < 32) {
			md5code = "0" + md5code;
		}
		return md5code;
	}
	
	/**
	 * True only for text that `Integer.valueOf` accepts: "-3" passes, while " 5", "2147483648" and
	 * "" fail.
	 */
	private static boolean isInt(String str) {
		if (str == null) {
			return false;
		}
		
		try {
			Integer.valueOf(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Stores `mUserID` and reports the role to the SDK. The role name takes the `serverID`
	 * argument and the role ID takes `userID`. The SDK call runs on the UI thread, which is why
	 * `roleInfo` and `isServerOpen` are final for capture by the `Runnable`.
	 */
	public static void setUserInfo(String serverID,String userID,String userLevel,String createTime, final boolean isServerOpen)
	{
		CkLog.dd("setUserInfo:" + userID + "," + userLevel + "," + createTime + "," + isServerOpen);
		mUserID = userID;
		final GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.setServerID("Township");
		roleInfo.setServerName("Township");
		roleInfo.setGameRoleName(serverID);
		roleInfo.setGameRoleID(userID);
		roleInfo.setGameUserLevel(userLevel);
		roleInfo.setVipLevel("0");
		roleInfo.setGameBalance("1");
		roleInfo.setPartyName("0");
		roleInfo.setRoleCreateTime(createTime);
		roleInfo.setPartyId("1");
		roleInfo.setGameRoleGender("");
		roleInfo.setGameRolePower("0");
		roleInfo.setPartyRoleId("0");
		roleInfo.setPartyRoleName("");
		roleInfo.setProfessionId("1");
		roleInfo.setProfession("");
		roleInfo.setFriendlist("无");
		cyledorActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				User.getInstance().setGameRoleInfo(cyledorActivity, roleInfo, isServerOpen);

			}
		});
	}
	
	/**
	 * Registers one notifier for each SDK event through chained setters. Each notifier logs the
	 * event, maps it to a k-code for `nativeOnQuickSDKActionResult` and updates the login flags.
	 */
	static private void initQkNotifiers()
	{
		Platform.getInstance().setInitNotifier(new InitNotifier() {

			@Override
			public void onSuccess()
			{
				CkLog.dd("初始化成功");
				// Channel setup is deferred by one second through `KEY_SDKINIT` rather than run
				// inside the callback.
				handler.sendEmptyMessageDelayed(KEY_SDKINIT, 1000);
			}

			@Override
			public void onFailed(String msg, String ext) {
				CkLog.dd("初始化失败:" + msg);
				// While `qReInit` is true, each failure triggers another full `init`.
				if (qReInit)
					init(cyledorActivity, qReInit);
				else
				{
					//华为
					String[] msgArray=msg.split(":");
					// `msg` is split on ':' and only a message with a code prefix equal to one of
					// the three listed codes is handled. "907135003" re-runs `init`. The other two
					// show a dialog that cannot be cancelled, whose only button finishes every
					// activity in the task and ends the process.
					if(msgArray.length>1 && (msgArray[0].equals("7401") || msgArray[0].equals("907135003") || msgArray[0].equals("-10")))
					{
						if (msgArray[0].equals("907135003"))
							init(cyledorActivity, qReInit);
						else
						{
							new AlertDialog.Builder(cyledorActivity)
							.setTitle("警告！")
							.setCancelable(false)
							.setMessage("如您不同意授权，则无法使用华为账号系统相关功能，根据国家规定将限制游客登录游戏，您将退出当前游戏")
							.setNegativeButton("退出",new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									cyledorActivity.finishAffinity();
									Runtime.getRuntime().exit(0);
								}
							}).show();
						}
					}
				}
			}
		}).setLoginNotifier(new LoginNotifier()
		{
			@Override
			public void onSuccess(UserInfo info)
			{
				// A null `UserInfo` skips the user setup, but the code below still clears
				// `bLogining` and runs the update check.
				if (info != null)
				{
					CkLog.dd("QuickSDK login success.");

					CkLog.dd("UserID:  " + info.getUID());
					CkLog.dd("UserName:  " + info.getUserName());
					// The token and platform password are masked in the log; only whether they are
					// present is shown.
					CkLog.dd("Token:  " + (info.getToken() != null ? "***" : null));
					CkLog.dd("getRealName:  " + info.getRealName());
					CkLog.dd("getPlatformUsername:  " + info.getPlatformUsername());
					CkLog.dd("getPlatformUid:  " + info.getPlatformUid());
					CkLog.dd("getPlatformStatus:  " + info.getPlatformStatus());
					CkLog.dd("getIsQGPay:  " + info.getIsQGPay());
					CkLog.dd("getExtra:  " + info.getExtra());
					CkLog.dd("getPlatformPassword:  " + (info.getPlatformPassword() != null ? "***" : null));
					CkLog.dd("getStopCreateTime:  " + info.getStopCreateTime());
					
					CkLog.dd("ChannelType InQuickSDK: " + Extend.getInstance().getChannelType());
					
					mUid = info.getUID();
					// Setting `bLogined` ends the `tryLogin` polling loop on its next pass.
					bLogined = true;
					mUserName = info.getUserName();

					String channelStr = cyledorActivity.getChannelId();

					// Channel id `000255` is reported as `000116` when the user name is "WDJ".
					// This remap covers only this block; the code after it reads the raw id again.
					if (channelStr.equals("000255") && info.getUserName().equals("WDJ")) channelStr = "000116";
					CkLog.dd("true Channel:" + channelStr);

					SharedPreferences settings = cyledorActivity.getSharedPreferences("MXCZ",  Context.MODE_PRIVATE);
					if(settings.getBoolean("first_logincomplete", true))
					{
						CkLog.dd("first_logincompletefirst_logincompletefirst_logincomplete");
						settings.edit().putBoolean("first_logincomplete",false).commit();
						UMengAnalytics.onEvent("first_logincomplete");
					}


					UMengAnalytics.onProfileSignIn(channelStr , info.getUID());
					// The user info is sent before the success code, so the native side already
					// has the ID when it handles `kLoginSuccess`.
					nativeSetUserInfo(info.getUID(), channelStr);
					nativeOnQuickSDKActionResult(kLoginSuccess);

					getAppVersion();

					// Channel id `000012` gets its login notice three seconds later. The four
					// listed channel ids get one at once, always with `isNewUser` false here.
					if (channelStr != null && channelStr.equals(new String("000012")))
						handler.sendEmptyMessageDelayed(KEY_SAMSUNGLOGINNOTICE, 3000);

					if (channelStr != null && (channelStr.equals(new String("160367")) || channelStr.equals(new String("160369")) || channelStr.equals(new String("160370")) || channelStr.equals(new String("160371"))))
					{
						isNewUser = false;
						handler.sendEmptyMessageDelayed(KEY_XUNGUANGLOGINNOTICE, 0);
					}

					if (Extend.getInstance().getChannelType() == 308) {
						CkLog.dd("cocos登录");
						isTourist(info.getUID(), channelStr,false);
					}
				}

				bLogining = false;
				String channelStr = cyledorActivity.getChannelId();
				// Every channel except `160380` runs the update check, and channel `000054` also
				// starts the order poll.
				if (!channelStr.equals("160380"))
				{
					cyledorActivity.CKCheckUpdate();
				}
				if (channelStr.equals("000054"))
				{
					startCheckOrder();
				}

			}
			@Override
			public void onCancel()
			{
				CkLog.dd("QuickSDK login cancel.");
				nativeOnQuickSDKActionResult(kLoginCancel);
				bLogining = false;
				// Clearing `bLogining` before posting `KEY_LOGINAGAIN` lets `tryLogin` start a new
				// login at once when the game activity is on top, so a cancelled or failed login
				// is asked for again.
				handler.sendEmptyMessageDelayed(KEY_LOGINAGAIN, 0);
			}
			@Override
			public void onFailed(String arg0, String arg1)
			{
				CkLog.dd("QuickSDK login failed.");
				nativeOnQuickSDKActionResult(kLoginFail);
				bLogining = false;
				handler.sendEmptyMessageDelayed(KEY_LOGINAGAIN, 0);
			}
		})
		.setLogoutNotifier(new LogoutNotifier()
		{
			@Override
			public void onSuccess()
			{
				CkLog.dd("QuickSDK logout success.");
				nativeOnQuickSDKActionResult(kLogoutSuccess);
				// Clearing `bLogined` and posting `KEY_LOGINAGAIN` restarts the login loop after a
				// logout.
				bLogined = false;

				UMengAnalytics.onProfileSignOff();

				handler.sendEmptyMessageDelayed(KEY_LOGINAGAIN, 0);
			}
			@Override
			public void onFailed(String arg0, String arg1)
			{
				CkLog.dd("QuickSDK logout failed.");
				nativeOnQuickSDKActionResult(kLogoutFail);
			}
		})
		.setSwitchAccountNotifier(new SwitchAccountNotifier() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				if (userInfo != null) {
					CkLog.dd("QuickSDK login success.\n\rChannelType InQuickSDK: " + Extend.getInstance().getChannelType());
					// Only `bLogined` and the native user info are updated; `mUid` and `mUserName`
					// keep the previous account's values. The same `000255`/"WDJ" channel remap as
					// in login is applied.
					bLogined = true;
					String channelStr = cyledorActivity.getChannelId();
					if (channelStr.equals("000255") && userInfo.getUserName().equals("WDJ")) channelStr = "000116";
					nativeSetUserInfo(userInfo.getUID(), channelStr);
					nativeOnQuickSDKActionResult(kSwitchAccoutSuccess);
				}
				bLogining = false;
			}
			@Override
			public void onFailed(String arg0, String arg1) {
				bLogining = false;
				// A failed or cancelled switch counts as logged out and restarts the login loop.
				bLogined = false;
				handler.sendEmptyMessageDelayed(KEY_LOGINAGAIN, 0);
			}
			@Override
			public void onCancel() {
				bLogining = false;
				bLogined = false;
				handler.sendEmptyMessageDelayed(KEY_LOGINAGAIN, 0);
			}
		})
		.setPayNotifier(new PayNotifier()
		{
			@Override
			public void onSuccess(String arg0, String orderid, String msg)
			{
				CkLog.dd("QuickSDK pay success." + msg);
				nativeOnQuickSDKActionResult(kPaySuccess);
				// The SDK's order id is passed to native after the success code, for checking that
				// order.
				nativeCheckCurrentSuccessOrder(orderid);
			}
			@Override
			public void onCancel(String arg0)
			{
				CkLog.dd("QuickSDK pay cancel.");
				nativeOnQuickSDKActionResult(kPayCancel);
			}
			@Override
			public void onFailed(String arg0, String arg1, String msg)
			{
				CkLog.dd("QuickSDK pay failed." + msg);
				CkLog.dd("QuickSDK pay messagemessage." + arg1);
				nativeOnQuickSDKActionResult(kPayFail);
			}
		})
		.setExitNotifier(new ExitNotifier()
		{
			@Override
			public void onSuccess()
			{
				CkLog.dd("QuickSDK exit success.");
				// `bLogined` is cleared so that a later `tryLogin` would log in again.
				bLogined = false;
				nativeOnQuickSDKActionResult(kExitSuccess);
			}

			@Override
			public void onFailed(String msg, String trace)
			{
				CkLog.dd("QuickSDK exit failed." + msg);
				CkLog.dd("trace:" + trace);
			}
		});
	}
	
	/**
	 * Passes the activity's privacy-agreement result straight to native.
	 */
	public static void isShowPrivacyAgreement(final String strResult) {
		nativeisShowPrivacyAgreementResult(strResult);
	}
	
	/**
	 * Marks the user as new and, on the four listed channel ids only, posts the login notice three
	 * seconds later carrying `isNewUser` true.
	 */
	private static void NewUser()
	{
		isNewUser = true;
		
		String channelStr = cyledorActivity.getChannelId();
		if (channelStr != null && (channelStr.equals(new String("160367")) || channelStr.equals(new String("160369")) || channelStr.equals(new String("160370")) || channelStr.equals(new String("160371"))))
			handler.sendEmptyMessageDelayed(KEY_XUNGUANGLOGINNOTICE, 3000);
	}
	
	/**
	 * `mAmount` is built from an int, so a price of 600 becomes "600". `mUid` and `mProductCount`
	 * are not set here, so the pay notice carries whatever values were last stored.
	 */
	private static void PaySuccessXg(String productCode, String productName, int productPrice, String orderID)
	{
		isNewUser = true;
		
		String channelStr = cyledorActivity.getChannelId();

		mProductID = productCode;
		mProductName = productName;
		mOrderID = orderID;
		mAmount = productPrice+"";
		
		if (channelStr != null && (channelStr.equals(new String("160367")) || channelStr.equals(new String("160369")) || channelStr.equals(new String("160370")) || channelStr.equals(new String("160371"))))
			handler.sendEmptyMessageDelayed(KEY_XUNGUANGPAYNOTICE, 3000);
	}
	
	/**
	 * Reads and writes int values in the same `MXCZ` preferences used for the first-login flags; a
	 * missing key reads as 0.
	 */
	private static void setQSharedPreference(String key, int value)
	{
		SharedPreferences settings = cyledorActivity.getSharedPreferences("MXCZ",  Context.MODE_PRIVATE);
		settings.edit().putInt(key, value).commit();
	}
	
	/**
	 * Sends the package `versionName` to native, or "" if the package lookup throws.
	 */
	public static void getAppVersion() {
		PackageInfo packageInfo = null;
		try {
		    packageInfo = cyledorActivity.getPackageManager()
		      .getPackageInfo(cyledorActivity.getPackageName(), 0);
			nativeOnAppVersion(packageInfo.versionName);
		} catch (Exception e) {
			nativeOnAppVersion("");
		}
	}
	
	private static int getQSharedPreference(String key)
	{
		SharedPreferences settings = cyledorActivity.getSharedPreferences("MXCZ",  Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}
	
	//定时检测
	private static volatile int waitTime = 0;
	private static Timer timer = null;
	/**
	 * With a 10 s interval and a 3 min limit, the task runs at 0 s, 10 s, … 170 s. That is 18
	 * calls to `nativeCheckOrder`, and the 18th brings `waitTime` to 180000 and stops the timer.
	 */
	private static int CHECK_ORDER_INTERVAL = 10*1000;//每10秒检查一次
	private static int FINISH_CHECK_TIME = 3*60*1000;
	static public native void nativeCheckOrder();
	static public native void nativeCheckCurrentSuccessOrder(String orderID);
	
	private static void startCheckOrderTimer()
	{
		// A timer still running is stopped first, so only the newest one polls and stops itself.
		stopCheckOrder();
		// A daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			public void run() {
				// The time is added before the check, so the first run at time 0 already counts as
				// 10 s elapsed.
				waitTime += CHECK_ORDER_INTERVAL;
				nativeCheckOrder();
				if (waitTime >= FINISH_CHECK_TIME) {
					// Cancelling a `Timer` from its own task is allowed; the current run finishes
					// and no further runs are scheduled.
					stopCheckOrder();
				}
			}
		}, 0, CHECK_ORDER_INTERVAL);
	}
	
	/**
	 * Resets the elapsed time and starts the timer on the UI thread. Calling it again during a
	 * poll restarts the full 3 minutes.
	 */
	static public void startCheckOrder()
	{
		CkLog.dd("lsd - QuickSDK startCheckOrder ");
	    cyledorActivity.runOnUiThread(new Runnable() {
			public void run() {
				waitTime = 0;
			    startCheckOrderTimer();
			}
		});
	}
	
	static public void stopCheckOrder()
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Implemented on the native side and called directly from these SDK callbacks, the worker
	 * threads and the timer thread.
	 */
	static public native void nativeOnQuickSDKActionResult(int actionID);
	static public native void nativeSetUserInfo(String userID, String channel);
	static public native void nativeSetRealNameInfo(int age, boolean RealNameRegister, int canRecharge);
	static public native void nativeOnAppVersion(String appVersion);
	static public native void nativeSetCoCosIsTourist(String channel, String userID,boolean isTourist,boolean isLogin);
	static public native void nativeisCocosLoginPay(String userID, String userLevel, String OrderId, String GoodId, String GoodName, String GoodNum, String GoodPrice, boolean isTourist);
	static public native void nativeisShowPrivacyAgreementResult(String result);
	
	
	/**
	 * Result codes sent through `nativeOnQuickSDKActionResult`: init 0–1, login 2–4, logout 5–6,
	 * switch account 7–9, pay 10–12 and exit 13–14.
	 */
	public static final int kPaySuccess = 10;
	public static final int kPayFail = 11;
	public static final int kPayCancel = 12;
	public static final int kExitSuccess = 13;
	public static final int kExitFail = 14;
	public static final int kInitSuccess = 0;
	public static final int kInitFail = 1;
	public static final int kLoginSuccess = 2;
	public static final int kLoginFail = 3;
	public static final int kLoginCancel = 4;
	public static final int kLogoutSuccess = 5;
	public static final int kLogoutFail = 6;
	public static final int kSwitchAccoutSuccess = 7;
	public static final int kSwitchAccoutFail = 8;
	public static final int kSwitchAccoutCancel = 9;
	
	
	/**
	 * Implemented by the activity's `mIQuickSDKManager` field. `QuickHandler` calls
	 * `onSpecialPay`, `onSpecialLoginCallback` and `onXunGuangPayCallback` from the delayed
	 * messages on the main looper.
	 */
	public interface IQuickSDKManager
	{
		void onSpecialPay(String orderID, String GoodID, String GoodName, String GoodNum, String GoodPrice);
		void onSpecialLoginCallback(boolean isNewUser,String uid);
		void onXunGuangPayCallback(String uid,String productID, String productName, String productCount, String amount, String orderID);
		void onSpecialQuit();
	}
}
