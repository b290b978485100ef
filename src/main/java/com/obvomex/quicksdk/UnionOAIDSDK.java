package com.obvomex.quicksdk;

import android.app.Application;
import android.content.Context;

public class UnionOAIDSDK {
    public interface OAIDCallback {// 创建回调接口
        void onOAIDReceived(String oaid);// 返回信息
    }
    public static void Appinit(Application application){
        if (isDemoExist()){//检测类是否存在 如果类存在 则调用类
            DemoHelper.Appinit(application);
        }
    }
    public static void getOAIDSDK(Context context,final OAIDCallback callback)  {
        if (isDemoExist()){//检测类是否存在 如果类存在 则调用类
            DemoHelper demoHelper = new DemoHelper(new DemoHelper.AppIdsUpdater() {
                @Override
                public void onIdsReceived(String OAID) {
                    // A null id is passed on as "", so the callback never gets a Java null.
                    callback.onOAIDReceived(OAID == null ? "" : OAID);//返回oaid
                }
            });
            demoHelper.getDeviceIds(context, true);
        }else {
            // Without the helper the callback still fires, immediately, with an empty id.
            callback.onOAIDReceived("");// 返回信息为空
        }
    }
    public static boolean isDemoExist() {//检测函数
        try {
            Class.forName("com.obvomex.quicksdk.DemoHelper");//加载指定类
            return true;// 不抛出异常并不代表类具有可用性
        } catch (Exception e) {
            return false;
        }
    }
}
