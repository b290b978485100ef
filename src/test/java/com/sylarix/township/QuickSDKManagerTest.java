package com.sylarix.township;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.playrixvivo.Platform;
import com.playrixvivo.User;
import com.playrixvivo.entity.UserInfo;
import com.playrixvivo.notifier.InitNotifier;
import com.playrixvivo.notifier.LoginNotifier;
import com.playrixvivo.notifier.PayNotifier;
import com.playrixvivo.notifier.SwitchAccountNotifier;
import com.sylarix.standin.RealNameServer;
import com.sylarix.standin.UpdateServer;
import com.sylarix.testing.EngineLog;
import com.sylarix.testing.Host;
import com.sylarix.township.cyledor.CyleDorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Map;

/** QuickSDKManager's jobs as the game activity and the engine drive them, over the channel SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuickSDKManagerTest {

    private static final String GAME = "com.sylarix.township.cyledor.CyleDorActivity";

    private CyleDorActivity activity;
    private int mark;

    /** Each test starts as a fresh process would: QuickSDKManager's and the SDK's statics at their start values. */
    @Before
    public void freshProcess() throws Exception {
        for (String flag : new String[] {"bLogined", "bLogining", "bRealNameRegister"}) {
            set(QuickSDKManager.class, null, flag, false);
        }
        set(User.class, User.getInstance(), "current", null);
        RealNameServer.identities.clear();
        mark = EngineLog.mark();
    }

    @After
    public void clearSettings() {
        System.clearProperty("playrixvivo.channelType");
        System.clearProperty("playrixvivo.functions");
        System.clearProperty("playrixvivo.guestAge");
        QuickSDKManager.stopCheckOrder();
    }

    // The game activity's network gate inits the SDK; 1 s after init succeeds initChannel and loginDelay(2000) run, then login.
    @Test
    public void initFromGameActivityLeadsToLogin() throws Exception {
        grantStorage();
        startGame();
        Host.idleFor(2900);
        assertFalse(log().contains("nativeSetUserInfo"));
        Host.idleFor(200);
        assertTrue(log().contains("nativeSetUserInfo " + guestUid() + " 000000"));
    }

    // Init failure: 907135003 inits again, 7401 and -10 show the warning whose button exits; anything else does nothing.
    @Test
    public void initFailureRetriesOrWarns() throws Exception {
        startGame();
        int dialogs = ShadowDialog.getShownDialogs().size();
        InitNotifier first = notifier("initNotifier");
        first.onFailed("500:unknown", "");
        first.onFailed("7401", "");
        assertSame(first, notifier("initNotifier"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        first.onFailed("907135003:busy", "");
        assertNotSame(first, notifier("initNotifier"));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        for (String msg : new String[] {"7401:refused", "-10:refused"}) {
            first.onFailed(msg, "");
            AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(warning.isShowing());
            assertEquals("警告！", shadowOf(warning).getTitle().toString());
        }
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
    }

    // Login waits for the permission check, then signs in the guest and tells the engine, once per install for the first-login marks.
    @Test
    public void loginAfterPermissionSignsInAndChecksUpdate() throws Exception {
        UpdateServer.lastChannel = null;
        startGame();
        Host.idleFor(3100);
        assertFalse(log().contains("nativeSetUserInfo"));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        idle();
        String uid = guestUid();
        assertTrue(log().contains("nativeSetUserInfo " + uid + " 000000\nnativeOnQuickSDKActionResult " + QuickSDKManager.kLoginSuccess
                + "\nnativeOnAppVersion 12.1.0"));
        assertEquals(uid, QuickSDKManager.mUid);
        SharedPreferences mxcz = activity.getSharedPreferences("MXCZ", Context.MODE_PRIVATE);
        assertFalse(mxcz.getBoolean("first_login", true));
        assertFalse(mxcz.getBoolean("first_logincomplete", true));
        assertTrue(Host.idleUntil(() -> "000000".equals(UpdateServer.lastChannel), 5000));
    }

    // A cancelled or failed login is told to the engine and tried again; tryLogin waits for the game activity on top, at its channel's pace.
    @Test
    public void loginRetriesAndWaitsForGameActivityAtChannelPace() throws Exception {
        System.setProperty("playrixvivo.channelType", "16");
        grantStorage();
        setTop("com.sylarix.township.cyledor.protocol.ProtocolActivity");
        startGame();
        Host.idleFor(3100);
        setTop(GAME);
        Host.idleFor(9000);
        assertFalse(log().contains("nativeSetUserInfo"));
        Host.idleFor(1000);
        assertTrue(log().contains("nativeSetUserInfo"));

        LoginNotifier login = notifier("loginNotifier");
        for (int i = 0; i < 2; i++) {
            set(QuickSDKManager.class, null, "bLogined", false);
            mark = EngineLog.mark();
            if (i == 0) {
                login.onCancel();
            } else {
                login.onFailed("-1", "");
            }
            idle();
            assertTrue(log().startsWith("nativeOnQuickSDKActionResult " + (i == 0 ? QuickSDKManager.kLoginCancel : QuickSDKManager.kLoginFail)
                    + "\nnativeSetUserInfo " + guestUid()));
        }
    }

    // Logout tells the engine and signs the same guest in again; an account switch hands the new user; its failure or cancel logs in again.
    @Test
    public void logoutAndAccountSwitch() throws Exception {
        String uid = signIn();
        mark = EngineLog.mark();
        QuickSDKManager.logout();
        Host.idleFor(1100);
        assertTrue(log().startsWith("nativeOnQuickSDKActionResult " + QuickSDKManager.kLogoutSuccess + "\nnativeSetUserInfo " + uid + " 000000"));

        SwitchAccountNotifier switcher = notifier("switchAccountNotifier");
        mark = EngineLog.mark();
        switcher.onSuccess(new UserInfo("other", "other_user", "token"));
        assertEquals("nativeSetUserInfo other 000000\nnativeOnQuickSDKActionResult " + QuickSDKManager.kSwitchAccoutSuccess + "\n", log());
        for (int i = 0; i < 2; i++) {
            mark = EngineLog.mark();
            if (i == 0) {
                switcher.onFailed("-1", "");
            } else {
                switcher.onCancel();
            }
            Host.idleFor(1100);
            assertTrue(log().contains("nativeSetUserInfo " + uid + " 000000"));
        }
    }

    // Channel 308 logs out through function 308001 only when the channel supports it.
    @Test
    public void logoutOnChannel308GoesThroughFunction308001() throws Exception {
        System.setProperty("playrixvivo.channelType", "308");
        signIn();
        QuickSDKManager.logout();
        Host.idleFor(2000);
        assertFalse(log().contains("nativeOnQuickSDKActionResult " + QuickSDKManager.kLogoutSuccess));

        System.setProperty("playrixvivo.functions", "308001");
        QuickSDKManager.logout();
        Host.idleFor(1100);
        assertTrue(log().contains("nativeOnQuickSDKActionResult " + QuickSDKManager.kLogoutSuccess));
    }

    // The order goes to the channel's billing, which never pays: the engine hears cancel, or fail for a bad order; paid only when a test says so.
    @Test
    public void payEndsUnpaidUnlessTestPays() throws Exception {
        signIn();
        QuickSDKManager.pay("p1", "5", "order1", "coins", "Coins", "2", "6.0", false);
        idle();
        assertEquals("nativeOnQuickSDKActionResult " + QuickSDKManager.kPayCancel + "\n", log());

        mark = EngineLog.mark();
        QuickSDKManager.pay("p1", "5", "order2", "coins", "Coins", "2", "0", false);
        idle();
        assertEquals("nativeOnQuickSDKActionResult " + QuickSDKManager.kPayFail + "\n", log());

        // Billing is not rebuilt: the test itself answers as a channel SDK does for a paid order.
        mark = EngineLog.mark();
        PayNotifier paid = notifier("payNotifier");
        paid.onSuccess("sdk-order", "order3", "");
        idle();
        assertEquals("nativeOnQuickSDKActionResult " + QuickSDKManager.kPaySuccess + "\nnativeCheckCurrentSuccessOrder order3\n", log());
    }

    // Channel type 308 hands its own orders to the engine; a Blabla order still goes to the channel's billing.
    @Test
    public void payOnChannel308GoesToEngine() throws Exception {
        System.setProperty("playrixvivo.channelType", "308");
        signIn();
        mark = EngineLog.mark();
        QuickSDKManager.pay("p1", "5", "order1", "coins", "Coins", "2", "6.0", false);
        idle();
        assertEquals("nativeisCocosLoginPay p1 5 order1 coins Coins 2 6.0 false\n", log());
        mark = EngineLog.mark();
        QuickSDKManager.pay("p1", "5", "order2", "coins", "Coins", "2", "6.0", true);
        idle();
        assertEquals("nativeOnQuickSDKActionResult " + QuickSDKManager.kPayCancel + "\n", log());
    }

    // Channel 6 asks its real-name service for the signed-in user (signed request) and tells the engine the age; out of reach, age 0.
    @Test
    public void realNameOfChannel6() throws Exception {
        System.setProperty("playrixvivo.channelType", "6");
        signIn();
        QuickSDKManager.verifyRealNameRegister();
        assertTrue(EngineLog.await(mark, "nativeSetRealNameInfo 0 true 0", 5000));
        Map<String, String> asked = RealNameServer.requests.get(RealNameServer.requests.size() - 1);
        assertEquals(RealNameServer.APPCHINA_PATH, asked.get("path"));
        assertEquals(QuickSDKManager.mUserName, asked.get("sdkUid"));

        RealNameServer.identities.put(QuickSDKManager.mUserName, mainlandId(20));
        mark = EngineLog.mark();
        QuickSDKManager.verifyRealNameRegister();
        assertTrue(EngineLog.await(mark, "nativeSetRealNameInfo 20 true 0", 5000));

        mark = EngineLog.mark();
        Host.offline(() -> {
            QuickSDKManager.verifyRealNameRegister();
            assertTrue(EngineLog.await(mark, "nativeSetRealNameInfo 0 true 0", 5000));
        });
    }

    // Channel 16's service answers oversea users (told as 20) and mainland ages.
    @Test
    public void realNameOfChannel16() throws Exception {
        System.setProperty("playrixvivo.channelType", "16");
        signIn();
        RealNameServer.identities.put(QuickSDKManager.mUserName, "E12345678");
        QuickSDKManager.verifyRealNameRegister();
        assertTrue(EngineLog.await(mark, "nativeSetRealNameInfo 20 true 0", 5000));
        RealNameServer.identities.put(QuickSDKManager.mUserName, mainlandId(15));
        mark = EngineLog.mark();
        QuickSDKManager.verifyRealNameRegister();
        assertTrue(EngineLog.await(mark, "nativeSetRealNameInfo 15 true 0", 5000));
        assertEquals(RealNameServer.MUZHIWAN_PATH, RealNameServer.requests.get(RealNameServer.requests.size() - 1).get("path"));
    }

    // With function 105 the SDK's answer sets age, real-name flag and, for minors, the recharge limit; without it nothing is asked.
    @Test
    public void realNameThroughFunction105() throws Exception {
        signIn();
        QuickSDKManager.verifyRealNameRegister();
        Host.idleFor(100);
        assertFalse(log().contains("nativeSetRealNameInfo"));

        System.setProperty("playrixvivo.functions", "105");
        String[][] cases = {{"15", "15 true 200"}, {"30", "30 true 0"}, {"0", "0 false 0"}};
        for (String[] c : cases) {
            System.setProperty("playrixvivo.guestAge", c[0]);
            mark = EngineLog.mark();
            QuickSDKManager.verifyRealNameRegister();
            idle();
            assertEquals("nativeSetRealNameInfo " + c[1] + "\n", log());
        }
    }

    // Channel 639 asks each second while the game activity is on top, until the user is registered.
    @Test
    public void realNameOfChannel639PollsUntilRegistered() throws Exception {
        System.setProperty("playrixvivo.channelType", "639");
        System.setProperty("playrixvivo.functions", "105");
        signIn();
        QuickSDKManager.verifyRealNameRegister();
        Host.idleFor(2100);
        assertEquals(3, count("nativeSetRealNameInfo 0 false 0"));

        setTop("com.sylarix.township.cyledor.protocol.ProtocolActivity");
        mark = EngineLog.mark();
        Host.idleFor(2000);
        assertEquals("", log());
        setTop(GAME);
        System.setProperty("playrixvivo.guestAge", "20");
        Host.idleFor(1000);
        assertEquals(1, count("nativeSetRealNameInfo 20 true 0"));
        Host.idleFor(1000);
        mark = EngineLog.mark();
        Host.idleFor(3000);
        assertEquals("", log());
    }

    // Role info to the SDK, exit through the SDK, privacy agreement result, and the order check timer that stops by itself.
    @Test
    public void roleInfoExitPrivacyAndOrderCheck() throws Exception {
        signIn();
        QuickSDKManager.setUserInfo("s1", "role7", "12", "1700000000", true);
        idle();
        assertEquals("role7", QuickSDKManager.mUserID);
        Object role = get(User.class, User.getInstance(), "roleInfo");
        assertEquals("role7", get(role.getClass(), role, "gameRoleID"));
        assertEquals("1700000000", get(role.getClass(), role, "roleCreateTime"));

        mark = EngineLog.mark();
        assertTrue(QuickSDKManager.tryExitBySDK());
        QuickSDKManager.isShowPrivacyAgreement("1");
        idle();
        assertEquals("nativeisShowPrivacyAgreementResult 1\nnativeOnQuickSDKActionResult " + QuickSDKManager.kExitSuccess + "\n", log());

        // The timer's period and end shrunk in the same ratio (10 s for 3 min): 18 checks, then it stops.
        Object interval = get(QuickSDKManager.class, null, "CHECK_ORDER_INTERVAL");
        Object finish = get(QuickSDKManager.class, null, "FINISH_CHECK_TIME");
        set(QuickSDKManager.class, null, "CHECK_ORDER_INTERVAL", 20);
        set(QuickSDKManager.class, null, "FINISH_CHECK_TIME", 360);
        try {
            mark = EngineLog.mark();
            QuickSDKManager.startCheckOrder();
            Thread.sleep(1500);
            assertEquals(18, count("nativeCheckOrder"));
        } finally {
            set(QuickSDKManager.class, null, "CHECK_ORDER_INTERVAL", interval);
            set(QuickSDKManager.class, null, "FINISH_CHECK_TIME", finish);
        }
    }

    // MD5 as 32 hex digits (leading zeros kept, "" for empty), and a form posted to a server with its answer read back.
    @Test
    public void md5AndFormPost() {
        assertEquals("", QuickSDKManager.stringToMD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", QuickSDKManager.stringToMD5("abc"));
        assertEquals("0b1cdc9fe1f929e469c5a54ffe0b2ed5", QuickSDKManager.stringToMD5("s0"));

        String answer = QuickSDKManager.postFormData("https://sdk.muzhiwan.com/oauth2/getuseridentity.php",
                new StringBuffer("sdkuid=someone&appkey=YOUR_APP_KEY"), "utf-8");
        assertFalse(answer.isEmpty());
        assertEquals("someone", RealNameServer.requests.get(RealNameServer.requests.size() - 1).get("sdkuid"));
    }

    private void startGame() throws Exception {
        Host.connectWifi();
        activity = Robolectric.buildActivity(CyleDorActivity.class).setup().get();
        assertTrue("channel SDK init", Host.idleUntil(() -> QuickSDKManager.cyledorActivity == activity, 10000));
    }

    private String signIn() throws Exception {
        grantStorage();
        startGame();
        Host.idleFor(3100);
        String uid = guestUid();
        assertTrue(log().contains("nativeSetUserInfo " + uid));
        mark = EngineLog.mark();
        return uid;
    }

    private String guestUid() {
        return activity.getSharedPreferences("playrixvivo_sdk", Context.MODE_PRIVATE).getString("guest_uid", "none");
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void answerPermission(int result) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.getPermissionsRequestCode(), request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void setTop(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.sylarix.township", className);
        task.baseActivity = new ComponentName("com.sylarix.township", "com.sylarix.township.cyledor.CyleDorLauncher");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private static String mainlandId(int age) {
        LocalDate birth = LocalDate.now().minusYears(age).minusDays(1);
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** QuickSDKManager's calls into the engine since the mark (other parts' calls left out). */
    private String log() {
        StringBuilder mine = new StringBuilder();
        for (String line : EngineLog.since(mark).split("\n")) {
            if (line.matches("native(OnQuickSDKActionResult|SetUserInfo|SetRealNameInfo|OnAppVersion|CheckOrder|CheckCurrentSuccessOrder"
                    + "|SetCoCosIsTourist|isCocosLoginPay|isShowPrivacyAgreementResult)( .*)?")) {
                mine.append(line).append('\n');
            }
        }
        return mine.toString();
    }

    private int count(String line) {
        int n = 0;
        for (String l : log().split("\n")) {
            if (l.equals(line)) {
                n++;
            }
        }
        return n;
    }

    /** The notifier QuickSDKManager gave the SDK, as the SDK holds it. */
    @SuppressWarnings("unchecked")
    private static <T> T notifier(String name) throws Exception {
        return (T) get(Platform.class, Platform.getInstance(), name);
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
