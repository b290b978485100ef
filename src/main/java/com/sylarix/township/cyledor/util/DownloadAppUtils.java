/*
 * Downloads an APK either by handing the URL to an ACTION_VIEW activity or by queuing it with the
 * system DownloadManager. It then polls that download every second through a static Handler, shows
 * progress in a horizontal ProgressDialog, and opens the package installer through a FileProvider
 * URI once downloaded bytes equal the total. downloadForAutoInstall must run first: it stores the
 * activity and DownloadManager that the poller, dialog and installer use. The queued id and local
 * path are public statics that the completion receiver also reads. If queuing throws, the URL
 * falls back to the ACTION_VIEW path.
 */
package com.sylarix.township.cyledor.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.sylarix.township.cyledor.CyleDorActivity;

import java.io.File;

/**
 * 封装一个下载APP的工具类
 */

public   class DownloadAppUtils   {
    /**
     * Set on each downloadForAutoInstall call; the dialog and the installer intent are built from
     * it, so they rely on that call happening first.
     */
    public static CyleDorActivity mActivity ;

    private final static String TAG =  "DownloadAppUtils";


    private static DownloadAppUtils downloadAppUtils ;

    DownloadManager downloadManager;
    /**
     * Stays -1 until a download is queued; a nonnegative value tells the completion receiver which
     * download to inspect.
     */
    public static long downloadUpdateApkId = -1;
    public static String downloadUpdateApkFilePath;



    /**
     * Static, so one dialog is shared across polls; its max is set only when it is first created.
     */
    static ProgressDialog progressDialog;

    /**
     * Keeps installApk to one launch per instance, since a finished download looks finished again
     * on every later poll.
     */
    Boolean bShowDialog = false;
    /**
     * Recomputed on each poll that has a known total; true once downloaded bytes equal that total.
     */
    boolean bAllBytes = false;

    public static DownloadAppUtils GetInstance() {
        if (downloadAppUtils==null)
        {
            downloadAppUtils = new DownloadAppUtils();
        }
        return  downloadAppUtils;
    }


    /**
     * 通过系统浏览器打开APK的下载地址
     * @param context
     * @param downLoadUrl

     */
    public void downloadForWebView(Context context, String downLoadUrl)  {
        Uri uri = Uri.parse(downLoadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // 关键是加上FLAG_ACTIVITY_NEW_TASK这个flag，不加这个flag调用intent时会抛出异常
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no activity to handle the URI, startActivity throws ActivityNotFoundException,
        // which this method does not catch.
        context.startActivity(intent);
    }

    public void downloadForAutoInstall(CyleDorActivity mActivity, Context context, String downLoadUrl, String apkName, String desc) {
        DownloadAppUtils.mActivity = mActivity;
        // A null or empty URL does nothing and leaves downloadUpdateApkId and the activity's
        // download state unchanged.
        if (TextUtils.isEmpty(downLoadUrl)) {
            return;
        }
        try {
            Uri uri = Uri.parse(downLoadUrl);
            // Kept in the field because queryState later queries through it.
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setMimeType("application/vnd.android.package-archive");
            //在通知栏中显示，默认就是显示的
            request.setTitle(desc);
            request.allowScanningByMediaScanner();
            // 设置下载后文件存放的位置
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName + ".apk");
            // 将下载请求放入队列
            downloadUpdateApkId = downloadManager.enqueue(request);
            // The first status query runs one step (1000 ms) after the download is queued.
            startQuery(downloadUpdateApkId);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("downloadUpdateApkId printStackTrace" + e.getMessage());
            // Any failure while building or queuing the request sends the URL to the ACTION_VIEW
            // path instead.
            downloadForWebView(context, downLoadUrl);
        }
    }



    /**
     * The no-argument constructor binds the handler to the looper of the thread that initialises
     * this class; the override adds nothing, so only posted runnables do work here.
     */
    static Handler handler = new Handler(){//创建Handler对象，用于定时查询下载进度
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    static int step = 1000;

    /**
     * Each run queries once and then reposts itself, so queries repeat every step milliseconds for
     * as long as the handler's looper runs.
     */
    class  QueryRunnable implements Runnable{
        public long DownID ;
        @Override
        public void run() {
            queryState(DownID);
            handler.postDelayed(runnable,step);
        }
    }

    public QueryRunnable runnable = new QueryRunnable();

    private void startQuery(long downloadUpdateApkId) {
        // Only a nonzero id starts polling; -1 is not excluded here.
        if(downloadUpdateApkId !=0 ) {

            runnable.DownID = downloadUpdateApkId;
            handler.postDelayed(runnable,step);
        }
    }

    private void queryState(long downloadId) {
        System.out.println("queryStatequeryStatequeryState " + downloadId );
        Cursor         cursor   = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            System.out.println("Download not found! " + downloadId);
        } else {
            // A download that is gone (failed and removed, or cancelled) or has failed ends its
            // progress dialog.
            if (!cursor.moveToFirst()) {
                dismissProgress();
                cursor.close();
                return;
            }
            // From N on the path comes from COLUMN_LOCAL_URI as a URI string, before N from
            // COLUMN_LOCAL_FILENAME; installApk accepts either because it parses both with
            // Uri.parse(...).getPath().
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                downloadUpdateApkFilePath =  cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            } else {
                downloadUpdateApkFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }
            long   downSoFar   = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long   totalBytes  = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            // The total is -1 until the size is known, so no dialog is shown and completion is not
            // checked before then.
            if (totalBytes > 0) {
                bAllBytes = downSoFar == totalBytes;
                // Both sizes pass through ByteToMB, so the dialog receives scaled numbers rather
                // than raw bytes.
                showProgreeeDialog(ByteToMB(downSoFar),ByteToMB(totalBytes));
            }
            // A failed download only closes the dialog; polling keeps running.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                dismissProgress();
            }
            cursor.close();
        }
    }

    /**
     * Both arguments are digit strings from ByteToMB, so parseInt succeeds. The first call creates
     * and shows the dialog, and later calls only move its progress. Once bAllBytes is true, the
     * dialog closes and the install starts.
     */
    public void showProgreeeDialog(String downSoFar ,String totalBytes )
    {
        //设置进度条的样式，其中有：圆形（ProgressDialog.STYLE_SPINNER）和水平
        //（ProgressDialog.STYLE_HORIZONTAL）两种
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle("提示");//设置标题
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(Integer.parseInt(totalBytes));//设置最大值，注意：水平的进度条才有
            progressDialog.setMessage("正在下载游戏，请勿退出游戏");//设置显示的内容
            progressDialog.setCancelable(false);//设置不可以用“取消”键关闭
            progressDialog.show();//显示
        }

        progressDialog.setProgress(Integer.parseInt(downSoFar));
        if( bAllBytes )
        {
            progressDialog.dismiss();
            if( bShowDialog==false)
            {
                bShowDialog= true;
                System.out.println("installApkinstallApk 开始安装");
                installApk(downloadUpdateApkFilePath);
            }
        }
    }

    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void installApk(String downloadFile) {
        //判断是否安装了SD卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 获取安装包路径
            File targetFile = new File(Uri.parse(downloadFile).getPath());
            System.out.println("DownloadtargetFile: " + targetFile.getPath() + "\ttargetFile = " + targetFile.getAbsolutePath() + "\ttargetFile 是否存在:" + targetFile.exists());

            if (targetFile.exists()) {
                System.out.println("DownloadtargetFile: ---" + targetFile.getPath());
                Intent localIntent = new Intent(Intent.ACTION_VIEW);
                localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                /* 通过FileProvider生成content:// URI传给安装界面，
                   authority需要与manifest里面定义的provider一致
                 */
                Uri uriForFile = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", targetFile);
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer read the content URI, which it could not open otherwise.
                localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                localIntent.setDataAndType(uriForFile,
                        "application/vnd.android.package-archive");
                mActivity.startActivity(localIntent);
            }
        }
    }

    private static boolean deleteFile(String path) {
        File file = new File(path);
        return file.delete();
    }

    /**
     * Turns a DownloadManager status code into a readable message; codes not listed give "Unknown
     * Information".
     */
    private String statusMessage(int statusCode) {
        String res = "Unknown Information";
        switch (statusCode) {
            case DownloadManager.STATUS_FAILED:
                res = "Download failed";
                break;
            case DownloadManager.STATUS_PAUSED:
                res = "Download paused";
                break;
            case DownloadManager.STATUS_PENDING:
                res = "Download pending";
                break;
            case DownloadManager.STATUS_RUNNING:
                res = "Download in progress!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                res = "Download finished";
                break;
        }
        return res;
    }


    /**
     * The unit depends on size. For 500 the result is "500" bytes, and 5000 gives 5000/1024 = "4"
     * KB. 5,000,000 gives 4882 KB, then 4 MB, and 4*100/100 = "4". 2,000,000,000 gives 1907 MB,
     * which is over 1024, so 1907*100/1024/100 = 186/100 = "1". All divisions truncate.
     */
    public static String ByteToMB(long byte1) {
        if (byte1 < 1024) {
            return String.valueOf(byte1);
        } else {
            byte1 = byte1 / 1024;
            if (byte1 < 1024) {
                return String.valueOf(byte1);
            } else {
                byte1 = byte1 / 1024;
                if (byte1 < 1024) {
                    return String.valueOf(byte1 * 100l / 100l);
                } else {
                    return String.valueOf(byte1 * 100l / 1024l / 100l);
                }
            }
        }
    }



}
