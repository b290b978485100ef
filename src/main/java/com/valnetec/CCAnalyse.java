/*
 * Static facade over the CocoAnalyse statistics library for a game: each public static method
 * forwards its arguments to CocoAnalyse or to the analyser it returns, adding an empty label where
 * the library overload takes one. Initialization is meant to run first, through init from an
 * activity or initContext from a context, after which each screen's onResume and onPause calls and
 * the custom event calls feed the same analyser. A separate instance path, Appinit on the object
 * from getInstance, stores the Application in a static field and starts the OAID SDK.
 */
package com.valnetec;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.selrirex.analyse.CocoAnalyse;
import com.selrirex.analyse.Logger2;
import com.obvomex.quicksdk.UnionOAIDSDK;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 分析统计接口，用于统计玩家游戏情况，请在游戏启动时(onCreate)调用初始化函数 init
 */
public class CCAnalyse {

    /**
     * Set only by Appinit, so it stays null until that instance method runs.
     */
    public static Application  application;
    public  void  Appinit(Application application) {
        CCAnalyse.application=application;
        // OAID
        UnionOAIDSDK.Appinit(application);
    }
    private static CCAnalyse instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static CCAnalyse getInstance() {
        if (instance == null) {
            instance = new CCAnalyse();
        }

        return instance;
    }

    /**
     * 检查当前ClassLoader的native库目录中是否存在指定的so文件
     */
    private boolean checkSoByDynamic(String soName){
        // Reads the class loader's private pathList field by reflection, looking it up on the
        // loader's superclass, then DexPathList's nativeLibraryDirectories, and checks each
        // directory for a file named soName.
        boolean isExist = false;
        try {
            ClassLoader pathClassLoader = this.getClass().getClassLoader();
            Class<?> baseClassLoader = pathClassLoader.getClass().getSuperclass();

            Field pathListField = baseClassLoader.getDeclaredField("pathList");
            pathListField.setAccessible(true);
            Object pathListObj = pathListField.get(pathClassLoader);

            Field nativeLibraryDirectoriesField = Class.forName("dalvik.system.DexPathList").getDeclaredField("nativeLibraryDirectories");
            nativeLibraryDirectoriesField.setAccessible(true);
            Object nativeLibraryDirectoriesObj = nativeLibraryDirectoriesField.get(pathListObj);

            // From Android 6.0 the field holds a List of File and before that a File array, so the
            // two branches differ only in the cast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<File> nativeLibraryDirectories = (List<File>) nativeLibraryDirectoriesObj;
                for (File directory : nativeLibraryDirectories){
                    String path = directory.getAbsolutePath()+"/"+soName;
                    File file = new File(path);
                    if (file.exists()) {
                        isExist = true;
                        break;
                    }
                }
            }else{
                File[] nativeLibraryDirectories = (File[]) nativeLibraryDirectoriesObj;
                for (File directory : nativeLibraryDirectories){
                    String path = directory.getAbsolutePath()+"/"+soName;
                    File file = new File(path);
                    if (file.exists()) {
                        isExist = true;
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * 是否初始化
     */
    public static boolean isInit() {
	return CocoAnalyse.isInited();
    }
    
    /**
     * 显示或隐藏调试信息
     * 
     * @param enabled
     *            显示为true或隐藏为false
     */
    public static void setDebugMode(boolean enabled) {
	Logger2.setDebugEnabled(enabled);
    }

    /**
     * 初始化统计功能
     * 
     * @param activity
     *            该游戏中的任意界面
     */
    public static void init(Activity activity) {
	CocoAnalyse.init(activity);
    }

    /**
     * 使用自定义AppId和AppDefault 初始化统计功能
     * 
     * @param activity
     */
    public static void init(Activity activity, String appId, String appDefault) {
	CocoAnalyse.init(activity, appId, appDefault);
    }

    /**
     * 使用自定义AppId和AppDefault在Application中初始化统计功能
     * 
     * @param context
     */
    public static void initContext(Context context, String appId, String appDefault) {
	// Same as the activity form but takes a Context, so it can run from the Application before any
	// activity exists.
	CocoAnalyse.init(context, appId, appDefault);
    }

    /**
     * 在每个界面的OnResume中添加
     * 
     * @param activity
     *            当前界面
     */
    public static void onResume(Activity activity) {
	CocoAnalyse.onResume(activity);
    }

    /**
     * 在每个界面的OnPause中添加
     * 
     * @param activity
     */
    public static void onPause(Activity activity) {
	CocoAnalyse.onPause(activity);
    }

 /**
     * 添加一条自定义事件，用于跟踪任意游戏事件(比如杀死一只boss、触发某个剧情等)
     */
    public static void onEvent(String eventId, /* network required flag */
    			boolean isRequired) {
		CocoAnalyse.getAnalyser().trackEvent(eventId, isRequired);
    }

    public static void onEvent(String eventId, Map<String, Object> params, /*
									* network
									* required
									* flag
									*/
    			boolean isRequired) {
    		// This overload passes an empty label so the params map can be attached to the event.
    		CocoAnalyse.getAnalyser().trackEvent(eventId, "", params, isRequired);
    }


/**
     * 添加一条自定义事件，记录其持续时间
     */
    public static void onEventDuration(String eventId, long duration,
    		/* network required flag */boolean isRequired) {
    	CocoAnalyse.getAnalyser().trackEventDuration(eventId, duration,isRequired);
    }

    public static void onEventDuration(String eventId, Map<String, Object> params,
    		long duration, /* network required flag */boolean isRequired) {
    	// Same pattern as the timed overload above: an empty label is inserted so params can
    	// travel with the duration.
    	CocoAnalyse.getAnalyser().trackEventDuration(eventId,"", params,duration, isRequired);
    	    }

    public static void onEventBegin(String eventId,/* network required flag */
    		boolean isRequired) {
    	// Pairs with onEventEnd, which passes only the eventId, so the id is what links a begin
    	// call to its end.
    	CocoAnalyse.getAnalyser().beginEvent(eventId, isRequired);
    }

public static void onEventBegin(String eventId, Map<String, Object> params, /*
	 * network required flag
	 */boolean isRequired) {
		CocoAnalyse.getAnalyser().beginEvent(eventId, "", params, isRequired);
    }

    public static void onEventEnd(String eventId) {
    	CocoAnalyse.getAnalyser().endEvent(eventId);
    }
}
