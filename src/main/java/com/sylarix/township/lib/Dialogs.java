package com.sylarix.township.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Dialogs {
    /**
     * The activity showSimpleDialog shows over; the launcher sets it when it is created.
     */
    static Activity sActivity;

    /**
     * A dialog that cannot be cancelled; its button closes the activity.
     */
    public static void showCloseDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * A dialog that cannot be cancelled; its button runs onButton.
     */
    public static void showSimpleDialog(String title, String message, final Runnable onButton) {
        new AlertDialog.Builder(sActivity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onButton.run();
                    }
                }).show();
    }
}
