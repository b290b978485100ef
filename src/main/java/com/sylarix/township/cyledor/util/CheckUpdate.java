/*
 * Checks for a newer build in the background and, when the server reports one, shows a dialog
 * whose confirm button passes the returned download address to DownloadAppUtils. The HTTP call
 * runs on its own new thread, and only the dialog step is posted back to the activity's UI thread,
 * so sendRequestWithHttpURLConnection can be called from the UI thread without blocking it.
 */
package com.sylarix.township.cyledor.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.sylarix.township.R;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查更新：带渠道号和当前版本号询问更新服务器，有新版本时提示玩家并交给DownloadAppUtils下载安装
 */
public class CheckUpdate {

    private static CheckUpdate checkUpdate;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static CheckUpdate GetInstance() {
        if (checkUpdate == null) {
            checkUpdate = new CheckUpdate();
        }
        return checkUpdate;
    }

    public void sendRequestWithHttpURLConnection(final CyleDorActivity activity, final String channelId) {
        // 网络请求在子线程中进行；没有新版本或请求失败时什么也不做
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The installed build's versionCode, sent so the server can compare it with
                    // its latest build.
                    int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // The base address comes from the update_url string resource, and Uri.Builder
                    // appends and URL-encodes both parameters; channel "abc" and version 12 give
                    // "...?channel=abc&version=12".
                    String address = Uri.parse(activity.getString(R.string.update_url)).buildUpon()
                            .appendQueryParameter("channel", channelId)
                            .appendQueryParameter("version", String.valueOf(versionCode))
                            .build().toString();
                    connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();
                    // Any status other than 200 ends the check without a dialog.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuilder response = new StringBuilder();
                        // Lines are joined without separators, which leaves a JSON body parseable.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                        JSONObject result = new JSONObject(response.toString());
                        // optBoolean gives false when "update" is absent or not a boolean, so a
                        // malformed reply shows nothing; a missing "url" becomes an empty string.
                        if (result.optBoolean("update")) {
                            showUpdateDialog(activity, result.optString("url"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void showUpdateDialog(final CyleDorActivity activity, final String url) {
        // Dialogs have to be built on the UI thread, and this method is called from the worker
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancellable, so the player has to pick confirm or cancel; cancel only closes
                // the dialog.
                new AlertDialog.Builder(activity).setTitle(R.string.ck_text_hint).setMessage(R.string.ck_text_game_update).setCancelable(false)
                        .setPositiveButton(R.string.ck_text_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DownloadAppUtils.GetInstance().downloadForAutoInstall(activity, activity, url,
                                        activity.getString(R.string.app_name), activity.getString(R.string.ck_text_game_update));
                            }
                        })
                        .setNegativeButton(R.string.ck_text_cancel, null).show();
            }
        });
    }
}
