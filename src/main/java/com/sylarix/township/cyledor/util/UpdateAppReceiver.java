/*
 * Handles the system's download-complete broadcast for the download whose id DownloadAppUtils
 * stored. A failed download is removed from DownloadManager, and a successful one opens the
 * package installer for the APK. The download is looked up twice, once for its status in onReceive
 * and once for its local path in getPathWithId. Any exception is printed and swallowed, and the
 * status cursor is closed in finally.
 */
package com.sylarix.township.cyledor.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 安装更新广播
 *
 */
public class UpdateAppReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent)
    {
        System.out.println("UpdateAppReceiver onReceiveonReceiveonReceive ");
        Cursor c = null;
        try {
            System.out.println("UpdateAppReceiver DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) "+ DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()));
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){

                System.out.println("UpdateAppReceiver DownloadAppUtils.downloadUpdateApkId "+ DownloadAppUtils.downloadUpdateApkId);

                // The broadcast's own download id is not read; every completion broadcast checks
                // the stored id. The default -1 means nothing was queued in this process, so the
                // broadcast is ignored.
                if (DownloadAppUtils.downloadUpdateApkId >= 0) {
                    //下载的id
                    long downloadId = DownloadAppUtils.downloadUpdateApkId;
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    c = dm.query(query);
                    System.out.println("UpdateAppReceiver c.moveToFirst()c.moveToFirst() "+ c.moveToFirst());

                    // A download that no longer has a row does nothing.
                    if (c.moveToFirst()) {
                        //下载状态，DownloadManager.STATUS_SUCCESSFUL为下载完成
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        System.out.println("UpdateAppReceiver statusstatusstatus " + status);
                        if ( status == DownloadManager.STATUS_FAILED) {
                            System.out.println("UpdateAppReceiver STATUS_FAILEDSTATUS_FAILED ");
                            // remove cancels the entry and deletes any downloaded file, partial or
                            // complete.
                            dm.remove(downloadId);
                        }
                        else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            System.out.println( "UpdateAppReceiver STATUS_SUCCESSFULSTATUS_SUCCESSFUL " );
                            System.out.println("UpdateAppReceiver DownloadAppUtils " );
                            Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                            String path = getPathWithId(downloadId, context);
                            // getPathWithId returns "" when no row or URI is found, so the File
                            // here can be empty; any exception that follows is caught below.
                            File file = new File(path);
                            //如果系统大于7.0
                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.N)
                            {
                                handlerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri uri = FileProvider.getUriForFile(context,context.getPackageName()+".fileprovider",file);
                                handlerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                handlerIntent.setDataAndType(uri,"application/vnd.android.package-archive");
                            } else {
                                Uri downloadFileUri = dm.getUriForDownloadedFile(downloadId);
                                //7.0及以下的处理
                                handlerIntent.setDataAndType(downloadFileUri,
                                        "application/vnd.android.package-archive");
                                handlerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // The receiver's context is not an activity, which is why both
                            // branches set FLAG_ACTIVITY_NEW_TASK.
                            context.startActivity(handlerIntent);
                        }
                    }
                }
            }
        }catch (Exception e){
            System.out.println("UpdateAppReceiver eeee "+ e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                System.out.println("UpdateAppReceiver c.close();c.close(); ");
                c.close();
            }
        }
    }

    /**
     * Reads COLUMN_LOCAL_URI for the id and returns its path, or "" when there is no row or the
     * URI is empty. try-with-resources closes the cursor on every exit, including the early
     * return.
     */
    private String getPathWithId(long downID , Context context) {
        String filepath = "";
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downID);
        try (Cursor c = ((DownloadManager)context.getSystemService(context.DOWNLOAD_SERVICE)).query(query)) {
            if(c.moveToFirst()) {
                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if(!TextUtils.isEmpty(uri)) {
                    return Uri.parse(uri).getPath();
                }
            }
        }
        return filepath;
    }


}
