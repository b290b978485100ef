/*
 * Main game activity: it sets up the video ad SDK before the base onCreate, then checks the
 * network and, once a connection is found, starts the quick SDK init on the UI thread. Each
 * lifecycle and intent event is also passed to the Sdk singleton. The permission flow runs from
 * CheckPermission through PermissionHelper. Its success and fail callbacks either finish a pending
 * picture save, marked by the base class flag bSavePicDownload, or go on to login. The static
 * mCyledorActivity, set in onCreate, is shared by the static helpers and the background threads.
 */
package com.sylarix.township.cyledor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.valnetec.lib.CkVivo;
import com.sylarix.township.QuickSDKManager;
import com.sylarix.township.cyledor.protocol.ProtocolActivity;
import com.sylarix.township.cyledor.util.CheckUpdate;
import com.sylarix.township.cyledor.util.DownPic;
import com.sylarix.township.permission.PermissionHelper;
import com.sylarix.township.permission.PermissionInterface;
import com.playrixvivo.Extend;
import com.playrixvivo.Sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class CyleDorActivity extends CkBaseActivity implements PermissionInterface {


    public static CyleDorActivity mCyledorActivity;
    public QuickSDKManager.IQuickSDKManager mIQuickSDKManager;

    private static PermissionHelper mPermissionHelper;

    private static CheckUpdate ckupdate;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the ad lifecycle callbacks are registered before the base
        // activity's own creation.
        initVideoAds();
        super.onCreate(savedInstanceState);
        // isConnectedQ29, ShowPrivacyAgreement and CKCheckUpdate read this static field, so
        // calling them before this line would dereference null.
        mCyledorActivity = this;
        checkNewNetWorkState();
    }

    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
        // Ends the whole process once the SDK has handled destroy, so finishing this activity does
        // not leave the process alive.
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void channelShouldLogin() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Sdk.getInstance().onResume(this);
    }

    /**
     * Older-platform path. With no active connection, a non-cancelable dialog reruns this check
     * from its button, so it loops until a connection appears.
     */
    public void checkNetWorkState() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
            new AlertDialog.Builder(this).setTitle("提示！").setMessage("无可用网络，请设置可用网络").setCancelable(false).setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            checkNetWorkState();
                        }
                    }).show();
            return;
        }
        System.out.println("可用网络");
        NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifi = netInfo == null ? null : netInfo.getState();
        // CONNECTING counts as well, so the SDK init can start before the link is fully up.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuickSdkInit();
                }
            });
            return;
        }
        // When neither Wi-Fi nor mobile is connected or connecting, or the device has no such
        // network, this returns without init and without any dialog.
        NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        if (mobile == null) {
            return;
        }
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QuickSdkInit();
                }
            });
        }
    }

    /**
     * On API 29 and above, the capability check is followed by a real HTTP probe. Here a missing
     * connection closes the activity instead of retrying, unlike the older path.
     */
    public void checkNewNetWorkState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isConnectedQ29()) {
                new AlertDialog.Builder(this).setTitle("提示！").setMessage("无可用网络，请设置可用网络").setCancelable(false).setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        }).show();
            } else {
                sendRequestWithHttpURLConnection();
            }
        } else {
            checkNetWorkState();
        }
    }

    /**
     * Returns true only when there is an active network and it reports the internet capability.
     * That capability does not prove the internet is reachable, which is why an HTTP probe
     * follows.
     */
    public static boolean isConnectedQ29() {
        ConnectivityManager cm = (ConnectivityManager) mCyledorActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        if (network == null)
            return false;
        NetworkCapabilities nc = cm.getNetworkCapabilities(network);
        if (nc == null)
            return false;
        return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    private void sendRequestWithHttpURLConnection() {
        System.out.println("sendRequestWithHttpURLConnection");
        // The probe runs off the main thread because Android forbids network calls on the UI
        // thread. Each outcome returns to the UI thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try{
                    System.out.println("runrunrunrun ");
                    URL url=new URL("https://www.baidu.com");
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    // A non-200 reply fails the probe like an exception, so it shows the dialog
                    // below.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        handleResponse();
                    } else {
                        throw new IOException("probe answered " + responseCode);
                    }
                } catch (Exception e) {
                    // Any failure, DNS, timeouts and non-200 replies included, is reported as the
                    // app's network access being switched off in settings, and the dialog then
                    // closes the activity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mCyledorActivity).setTitle("提示！").setMessage("应用网络被禁止使用，请前往“设置”->“应用设置”->“梦想城镇”中，将“联网控制”中网络访问权限开启。").setCancelable(false).setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            finish();
                                        }
                                    }).show();
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the connection is released either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void handleResponse() {
        // QuickSdkInit is always reached on the UI thread, whichever check path called it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QuickSdkInit();
            }
        });
    }

    public void CKCheckUpdate() {
        ckupdate = CheckUpdate.GetInstance();
        ckupdate.sendRequestWithHttpURLConnection(mCyledorActivity,getChannelId());
    }

    public void QuickSdkInit() {
        QuickSDKManager.init(mCyledorActivity, false);
    }

    public void QuickSdkLogin() {
        QuickSDKManager.CheckPermissionLogin();
    }

    /**
     * While a request waits for its answer, nothing is asked again: the answer goes on to login
     * or to the picture save.
     */
    public void CheckPermission() {
        if (mPermissionHelper != null && mPermissionHelper.isWaiting(this)) {
            return;
        }
        // Each new request replaces the static helper, which the result callback below then uses.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    @Override
    public void requestPermissionsSuccess() {
        // The flag is cleared before the download, so a later permission result goes to login
        // instead of repeating the save.
        if(bSavePicDownload){
            bSavePicDownload = false;
            DownPic.GetInstance().DownTexture(mCyledorActivity, savePicPath);
        }else {
            QuickSdkLogin();
        }
    }

    @Override
    public void requestPermissionsFail() {
        // A denied request still goes on to login, so refusing permission never blocks it. Only a
        // pending picture save is reported as failed.
        if(bSavePicDownload){
            bSavePicDownload = false;
            DownPic.GetInstance().DownFail(mCyledorActivity);
        }else {
            QuickSdkLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper consumes the results it recognizes; any other result falls through to the
        // base activity.
        if (mPermissionHelper != null && mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public String[] getPermissions() {
        String[] permissions = new String[0];
        // When no time is stored, it defaults to the start of last month, which is always more
        // than 48 hours ago. So the first call always asks for storage.
        SharedPreferences prefs = CyleDorActivity.mActivity.getSharedPreferences("MXCZ", MODE_PRIVATE);
        long sLastMonth = getLastMonth();
        long LastRequestPermissionsTime = prefs.getLong("LastRequestPermissionsTime", sLastMonth);
        // The time is written on every call, before the comparison. With calls every 24 hours, the
        // gap never passes 48 hours after the first call, so storage is asked only once.
        prefs.edit().putLong("LastRequestPermissionsTime", System.currentTimeMillis() / 1000).commit();//提交
        // Both values are in seconds; getTwoDays turns the gap into hours.
        if (getTwoDays(LastRequestPermissionsTime, System.currentTimeMillis() / 1000)) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return permissions;
    }


    @Override
    public String GetHWTFSubChannel(){
        //获得资源的输入流，读完即关闭
        try (InputStream inputStream = getAssets().open("hwsubchannel.txt")) {
            //创建一个字节数组，长度为文件大小
            byte[] bytes = new byte[inputStream.available()];
            //将文件中的字节数据读入到字节数组中
            inputStream.read(bytes);
            // Decodes the whole asset as UTF-8.
            String result = new String(bytes,"utf8");
            System.out.println("subChannelsubChannel "+result);
            return result;
        } catch (Exception e) {
            System.out.println("eeeeee "+e.getMessage());
            // The asset being absent or unreadable yields "1".
            return "1";
        }
    }


    @Override
    public String readTxtFile(String fileName){
        //获得资源的输入流，读完即关闭
        try (InputStream inputStream = getAssets().open(fileName)) {
            //创建一个字节数组，长度为文件大小
            byte[] bytes = new byte[inputStream.available()];
            //将文件中的字节数据读入到字节数组中
            inputStream.read(bytes);
            String result = new String(bytes,"utf8");
            System.out.println("resultresultresult "+result);
            return result;
        } catch (Exception e) {
            System.out.println("eeeeee "+e.getMessage());
            // Any failure to open or read the named asset yields "1".
            return "1";
        }
    }

    public static long getLastMonth() {
        Calendar cal = Calendar.getInstance();
        //得到前一个月
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)-1, 1,0,0,0);
        return cal.getTime().getTime()/1000;
    }

    /**
     * Depends on mCyledorActivity, so onCreate must have run.
     */
    public static void ShowPrivacyAgreement(){
        //显示协议
        Intent privacyIntent = new Intent(mCyledorActivity, ProtocolActivity.class);
        // Uses the static activity rather than this, so it can be called from static code.
        mCyledorActivity.startActivity(privacyIntent);
    }

    private void initVideoAds() {
        initSylarixVideoAd();
        CkVivo vivo = null;
        int channelType = Extend.getInstance().getChannelType();
        if (channelType == 0) {
            // An unset channel type of 0 is treated as 17.
            channelType = 17;
        }

        switch (channelType) {
            case 17:
                vivo = new CkVivo();
                break;
        }
        if (vivo == null) {
            // Any channel other than 17 leaves here, with no ad SDK, no id thread and no lifecycle
            // callbacks.
            return;
        }
        mSylarixVideoAd.addAdSdk(vivo);

        // Reads ANDROID_ID on a named background thread, and the ad object gets that same value as
        // both its user id and its android id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                mSylarixVideoAd.setUserId(androidId);
                mSylarixVideoAd.setAndroidId(androidId);
            }
        }, "Videoad gaid fetcher").start();

        // Reached only when an ad SDK was added.
        registerActivityLifecycleCallbacks(mSylarixVideoAd);
    }

    public static boolean getTwoDays(long LastDate,long nowDate) {

        double twoDays = 48;
        // Converts seconds to hours. A gap of 180000 seconds is 50 hours, so the result is true.
        // Exactly 172800 seconds is 48 hours, which is not greater, so the result is false. A
        // negative gap, from a clock set back, is also false.
        double timeLc = (nowDate-LastDate)/3600.0;
        return timeLc > twoDays;
    }
}
