package com.sylarix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarix.township.cyledor.CyleDorLauncher;
import com.sylarix.township.lib.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The program's start: runs the app under Robolectric from its launcher, follows each activity it
 * starts, answers each screen as a new player would, prints what each screen shows and saves a PNG
 * of it under target/screens, until the game activity is up and the channel SDK has signed in.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Relative to the working directory; start() creates it before the first save.
     */
    private final File screens = new File("target/screens");
    /**
     * Dialogs already printed and saved, so a dialog that stays shown over many steps is output
     * once.
     */
    private final List<Dialog> seen = new ArrayList<>();
    /**
     * Numbers the PNGs in the order they were taken: the third save, made for CyleDorLauncher,
     * writes 03-CyleDorLauncher.png.
     */
    private int shot;
    /**
     * getLastRequestedPermission returns the same request on every step until a new one is made,
     * so this keeps it from being granted twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // Set before the launcher is built, so the activity already sees a connected wifi network
        // when it is created.
        Host.connectWifi();
        Activity activity = Robolectric.buildActivity(CyleDorLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(activity);
        boolean signedIn = false;
        // At most 200 steps of about 1.1 s of looper time each; the loop also ends on the first
        // step after sign-in is seen.
        for (int step = 0; step < 200 && !signedIn; step++) {
            // The condition never holds, so idleUntil always spends its full 100 ms, running due
            // tasks and letting worker threads move on in real time.
            Host.idleUntil(() -> false, 100);
            Host.idleFor(1000);
            showDialogs();
            allowPermissions(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component name are skipped, because follow() needs a class to
            // load.
            if (next != null && next.getComponent() != null) {
                activity = follow(next);
                show(activity);
                pressAgree(activity);
            }
            // Checks the whole record since the start, so a sign-in from any earlier step also
            // ends the loop.
            signedIn = EngineLog.since(0).contains("nativeSetUserInfo");
        }
        show(activity);
        System.out.println("== the engine stand-in heard:\n" + EngineLog.since(0));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            if (item.type >= Log.WARN) {
                System.out.println("== the engine logged: " + item.msg);
            }
        }
        System.out.println("== the previous run is marked crashed: " + Misc.didAppCrash());
        // Thrown only after the record and the warnings are printed, so a failed run still shows
        // what happened.
        if (!signedIn) {
            throw new AssertionError("the channel SDK did not sign in");
        }
    }

    /**
     * Loads the named activity class by reflection and runs it up to resumed with the same intent;
     * the activity that started it is left as it is.
     */
    private Activity follow(Intent intent) throws Exception {
        System.out.println("== starts " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** A new player agrees: the first clickable view whose text says agree and not disagree. */
    private void pressAgree(Activity activity) {
        View agree = find(activity.getWindow().getDecorView());
        if (agree != null) {
            System.out.println("== presses \"" + ((TextView) agree).getText() + "\"");
            agree.performClick();
        }
    }

    /**
     * Searches depth first: a view is tested before its children, and the first match in child
     * order wins; returns null if nothing matches.
     */
    private View find(View view) {
        if (view instanceof TextView && view.isClickable()) {
            String text = String.valueOf(((TextView) view).getText());
            // The second test rules out the disagree button, whose text also contains the agree
            // word.
            if (text.contains("同意") && !text.contains("不同意")) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new player allows what is asked. */
    private void allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        System.out.println("== allows " + Arrays.toString(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Every permission in the request gets the same granted result, one entry for each name.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Called after the application-level grant, so a permission check made from the callback
        // also sees the permissions as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    private void showDialogs() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs that have since been dismissed, so only those
            // still showing are taken.
            if (!seen.contains(dialog) && dialog.isShowing()) {
                seen.add(dialog);
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), "dialog");
            }
        }
    }

    private void show(Activity activity) throws Exception {
        System.out.println("== screen " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Clickable text is printed in brackets to mark it as something that can be pressed.
            System.out.println("   " + (view.isClickable() ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(View view, String name) throws Exception {
        // A view that has not been laid out has zero size, and a bitmap cannot be created with a
        // zero width or height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (saved " + file + ")");
    }
}
