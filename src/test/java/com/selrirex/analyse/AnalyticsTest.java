/*
 * Drives the analytics SDK end to end under Robolectric. Each test starts from newProcess, which
 * resets the SDK's static state by reflection and gives it a fresh worker looper, then calls init
 * as the app does. It then watches two outlets: the AnalyticsCollector, which records uploaded
 * payloads and events, and the compressed batch files under the h and l store folders. Network
 * type and manifest metadata are set through Robolectric, settings are fed through the cache file
 * or AnalyticsSettings, and await moves the clock so timed upload passes run. settle joins upload
 * threads after each test so no request outlives it.
 */
package com.selrirex.analyse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.selrirex.http.HttpDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.sylarix.standin.AnalyticsCollector;
import com.sylarix.standin.AnalyticsSettings;
import com.sylarix.testing.Host;
import com.sylarix.township.AnyAnalytics;
import com.sylarix.township.cyledor.CyleDorActivity;
import com.valnetec.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCMission;
import com.valnetec.analyse.game.CCPayment;
import com.valnetec.analyse.game.CCVirtualCurrency;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Init, events, store and upload, settings, as the app drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts as a fresh process would, so state from an earlier test cannot leak
        // in.
        newProcess();
    }

    /** Lets the requests in flight answer before the test's host goes away. */
    @After
    public void settle() throws Exception {
        // A test may never create the dispatcher, and then its static instance is null and there
        // is nothing to join.
        Object dispatcher = get(HttpDispatcher.class, "instance");
        Field running = HttpDispatcher.class.getDeclaredField("runningQueue");
        running.setAccessible(true);
        if (dispatcher != null)
            for (Object worker : new ArrayList<Object>((List<?>) running.get(dispatcher))) ((Thread) worker).join(25000);
        quiet();
    }

    /** Init from the app's context. */
    @Test
    public void initLoadsSettingsRequeuesFilesAndReportsInit() throws Exception {
        Host.connectWifi();
        Application app = RuntimeEnvironment.getApplication();
        // The phone state and location permissions let the SDK read the cell location set next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        // The assertions below find 42 under device key "60" and 7 under "61".
        cell.setLacAndCid(7, 42);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // Cached settings are read at init, before any server reply.
        writeCache("{\"analyse\":{\"retry\":\"7\"}}");
        // A batch left in the h folder by an earlier run; init has to upload it and delete the
        // file.
        File queued = writeStored("h", "1000", ZipUtils.compress("[{\"e\":\"queued\"}]"));
        // The server's reply arrives after init, so the size limit is awaited below, while the
        // retry value from the cache is checked at once.
        AnalyticsSettings.settings = new JSONObject("{\"analyse\":{\"size\":\"123\"}}");

        init();

        assertTrue(CCAnalyse.isInit());
        await(() -> arrived("cc_init") != null && arrived("queued") != null && !queued.exists());
        assertEquals(7, AnalyseConfig.getRetryInterval());
        await(() -> AnalyseConfig.getSizeLimit() == 123);
        // The cache is rewritten with the merge of both sources, holding the cached "7" and the
        // server's "123".
        JSONObject cache = new JSONObject(ZipUtils.inflate(Files.readAllBytes(cacheFile().toPath())));
        assertEquals("7", cache.getJSONObject("analyse").getString("retry"));
        assertEquals("123", cache.getJSONObject("analyse").getString("size"));
        // The first settings query carries the name passed to init under key 7.
        assertTrue(AnalyticsSettings.queries.get(0).contains("7=township&"));

        JSONObject payload = payloadOf("cc_init");
        JSONObject device = payload.getJSONObject("device");
        assertEquals("", device.getString("21"));
        assertFalse(device.getString("47").isEmpty());
        assertEquals("42", device.getString("60"));
        assertEquals("7", device.getString("61"));
        // The second argument of init comes back unchanged in the app block.
        assertEquals("000000", payload.getJSONObject("app").getString("9"));
        assertTrue(payload.has("time"));
    }

    /** Init from an activity: coco_aid / coco_cid from the manifest; resume to pause is one cc_active. */
    @Test
    public void initFromActivityNeedsCocoAidAndTimesActivePeriod() throws Exception {
        Host.connectWifi();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The metadata bundle is live, so removing a key here changes what the next init reads.
        Bundle meta = metaData();
        String aid = meta.getString("coco_aid");
        meta.remove("coco_aid");
        CCAnalyse.init(activity);
        // Without coco_aid, init from an activity leaves the SDK uninitialised.
        assertFalse(CCAnalyse.isInit());

        meta.putString("coco_aid", aid);
        CCAnalyse.init(activity);
        assertTrue(CCAnalyse.isInit());
        await(() -> arrived("cc_init") != null);
        assertEquals("000000", payloadOf("cc_init").getJSONObject("app").getString("9"));
        assertTrue(payloadOf("cc_init").getJSONObject("device").has("13"));

        // Waits over a second so the resume-to-pause period measures at least 1 in "d".
        Thread.sleep(1100);
        CCAnalyse.onPause(activity);
        // The active period is written to the h store rather than sent, as the null check on
        // arrived below confirms.
        await(() -> find(stored("h"), "cc_active") != null);
        assertTrue(find(stored("h"), "cc_active").getLong("d") >= 1);
        assertNull(arrived("cc_active"));
    }

    /** Init from the game: analytics starts after the game's first resume, and that foreground period is timed too. */
    @Test
    public void theGamesFirstForegroundPeriodIsTimed() throws Exception {
        Host.connectWifi();
        ActivityController<CyleDorActivity> game = Robolectric.buildActivity(CyleDorActivity.class).setup();
        // Initialisation follows the game's first resume asynchronously, so up to five rounds let
        // the main looper run and move the clock a second each.
        for (int i = 0; i < 5 && !CCAnalyse.isInit(); i++) {
            Host.idleUntil(() -> false, 50);
            Host.idleFor(1000);
        }
        assertTrue(CCAnalyse.isInit());
        Thread.sleep(1100);
        game.pause();
        await(() -> find(stored("h"), "cc_active") != null);
        assertTrue(find(stored("h"), "cc_active").getLong("d") >= 1);
    }

    /** The game's events and the SDK's own, on wifi straight to the collector. */
    @Test
    public void eventsReachTheCollector() throws Exception {
        Host.connectWifi();
        init();
        Map<String, Object> params = new HashMap<String, Object>();
        // The space checks that parameter values are form-encoded and arrive as "a+b".
        params.put("k", "a b");
        CCAnalyse.onEvent("boss", false);
        CCAnalyse.onEvent("quest", params, false);
        CCAnalyse.onEventDuration("load", 42, false);
        // Ending an event that never began has to produce nothing.
        CCAnalyse.onEventEnd("never");
        CCAnalyse.onEventBegin("level", params, false);
        // Holds "level" open for over a second so its duration is at least 1.
        Thread.sleep(1100);
        CCAnalyse.onEventEnd("level");
        AnyAnalytics.setAccount("id 1", "Ann", 3);
        AnyAnalytics.setLevel(4);
        AnyAnalytics.logEvent("tap", Collections.singletonMap("x", "y"));
        // This call and the next both produce a "user_coins" event, hence the count of 2 awaited
        // below.
        AnyAnalytics.onEvent("coins", "add", "src");
        AnyAnalytics.onOnlineTimeEvent("coins", "online", "src", 60);
        AnyAnalytics.onPurchase("gem", 2, 10);
        AnyAnalytics.onUse("gem", 1);
        CCMission.onMissionBegin("m1");
        CCMission.onMissionCompleted("m1");
        CCMission.onMissionFailed("m1", "lost");
        CCPayment.onChargeRequest("o1", "iap", 6, "t", 60, CCPayment.SMS);
        CCPayment.onChargeFailed("o1", "no");
        CCPayment.onChargeSuccess("o1");
        CCVirtualCurrency.onReward(5, "gift", "gold");
        // The second logout must not add a second cc_logout.
        CCAccount.accountLogout();
        CCAccount.accountLogout();
        // Logged after logout, so it must carry no user block "u".
        AnyAnalytics.logEvent("after");

        String[] names = {"boss", "quest", "load", "level", "cc_login", "tap", "cc_purchase", "cc_use",
                "cc_mission", "cc_missionSucc", "cc_missionFailed", "cc_payRequest", "cc_payFailed",
                "cc_paySucc", "cc_reward", "cc_logout", "after"};
        // Waits until every name has arrived and both coin events are in.
        await(() -> {
            for (String name : names) if (arrived(name) == null) return false;
            return count("user_coins") == 2;
        });
        assertFalse(arrived("boss").has("p"));
        assertEquals("a+b", arrived("quest").getJSONObject("p").getString("k"));
        assertEquals("42", arrived("load").getString("d"));
        assertTrue(arrived("level").getLong("d") >= 1);
        assertEquals("a+b", arrived("level").getJSONObject("p").getString("k"));
        assertEquals(1, count("level"));
        assertNull(arrived("never"));
        assertEquals("id+1", arrived("cc_login").getJSONObject("u").getString("28"));
        assertEquals("4", arrived("tap").getJSONObject("u").getString("31"));
        assertEquals("gem", arrived("cc_purchase").getJSONObject("p").getString("item"));
        assertEquals(1, count("cc_logout"));
        assertFalse(arrived("after").has("u"));
    }

    /** Off wifi events are stored (h realtime, l not), rotate by interval or size, upload. */
    @Test
    public void storedEventsRotateByIntervalOrSizeAndUpload() throws Exception {
        mobile();
        writeCache("{\"analyse\":{\"interval\":\"1\"}}");
        init();
        // true sends an event to the h store, false to the l store.
        CCAnalyse.onEvent("high", true);
        CCAnalyse.onEvent("low", false);
        await(() -> find(stored("h"), "high") != null && find(stored("l"), "low") != null);
        assertNull(find(stored("h"), "low"));
        // Off wifi, nothing is sent at once.
        assertTrue(AnalyticsCollector.events.isEmpty());

        // Passes the 1 s interval set in the cache, so the next event rotates the l file and
        // uploads it.
        Thread.sleep(1100);
        CCAnalyse.onEvent("later", false);
        await(() -> arrived("low") != null && arrived("later") != null);
        await(() -> stored("l").isEmpty());
        // The LTE connection set by mobile is reported as "4g".
        assertEquals("4g", arrived("low").getString("n"));
        // The h batch is not part of this upload.
        assertNull(arrived("high"));

        newProcess();
        mobile();
        // A size limit of 1 makes the first stored event fill its file, so it rotates and uploads
        // without waiting for an interval.
        writeCache("{\"analyse\":{\"size\":\"1\"}}");
        init();
        CCAnalyse.onEvent("big", false);
        await(() -> arrived("big") != null && arrived("cc_init") != null);
    }

    /** coco_uploadimm (any case) sends an event directly off wifi too. */
    @Test
    public void uploadImmediateSendsDirectlyOffWifi() throws Exception {
        mobile();
        // Upper case checks that the flag is read without regard to case.
        metaData().putString("coco_uploadimm", "TRUE");
        init();
        CCAnalyse.onEvent("now", false);
        await(() -> arrived("now") != null);
        // Sent directly, the event is never written to the l store.
        assertNull(find(stored("l"), "now"));
    }

    /** A failed upload keeps the file and retries after the retry interval. */
    @Test
    public void failedUploadRetriesAfterRetryInterval() throws Exception {
        mobile();
        // The collector address is port 81, where nothing listens yet, so the first upload fails;
        // size 1 rotates the file at once, and retry 30 delays the next attempt.
        writeCache("{\"analyse\":{\"url\":\"http://collector.example:81/as\",\"size\":\"1\",\"retry\":\"30\"}}");
        init();
        CCAnalyse.onEvent("again", false);
        await(() -> find(stored("l"), "again") != null);
        // Gives the failed attempt time to finish before a server appears on that port.
        Thread.sleep(1500);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
        server.createContext("/as", new AnalyticsCollector());
        server.start();
        try {
            Thread.sleep(1000);
            // A second after the server starts the event still has not come, since the retry
            // interval has not passed.
            assertNull(arrived("again"));
            // Moves the clock by the 30 s retry interval, so the retry runs and empties the store.
            Host.idleFor(30_000);
            await(() -> arrived("again") != null && stored("l").isEmpty());
        } finally {
            server.stop(0);
        }
    }

    /** "disable" and "wifi only" hold uploads; the events stay stored until allowed. */
    @Test
    public void disableAndWifiOnlyHoldUploads() throws Exception {
        Host.connectWifi();
        writeCache("{\"analyse\":{\"disable\":\"true\"}}");
        init();
        CCAnalyse.onEvent("held", false);
        await(() -> find(stored("l"), "held") != null);
        // With uploads disabled, even wifi sends nothing.
        assertTrue(AnalyticsCollector.payloads.isEmpty());

        newProcess();
        mobile();
        writeCache("{\"analyse\":{\"wifi\":\"true\",\"size\":\"1\"}}");
        init();
        CCAnalyse.onEvent("wait", false);
        await(() -> find(stored("l"), "wait") != null);
        // Drains the worker so any upload it would start has had its chance before the check.
        quiet();
        assertTrue(AnalyticsCollector.payloads.isEmpty());
        Host.connectWifi();
        // Moves the clock five minutes on wifi, then one more second per check until the held
        // event arrives.
        Host.idleFor(300_000);
        await(() -> {
            Host.idleFor(1000);
            return arrived("wait") != null;
        });
    }

    /** At start old low files are discarded, misnamed and unreadable files deleted, the rest sent. */
    @Test
    public void startDiscardsOldAndBadFiles() throws Exception {
        Host.connectWifi();
        long now = System.currentTimeMillis();
        byte[] old = ZipUtils.compress("[{\"e\":\"old\"}]");
        // Eight days old, past the age at which low files are dropped.
        File tooOld = writeStored("l", String.valueOf(now - 8 * 24 * 3600 * 1000L), old);
        // A name that is not a number, so the file is deleted.
        File misnamed = writeStored("l", "junk", old);
        // One hour old, so it is kept and sent.
        File recent = writeStored("l", String.valueOf(now - 3600 * 1000L), ZipUtils.compress("[{\"e\":\"recent\"}]"));
        // Bytes that do not inflate to a batch, so the file is unreadable and deleted.
        File bad = writeStored("h", String.valueOf(now), new byte[] {1, 2, 3});
        init();
        await(() -> arrived("recent") != null && !recent.exists() && !bad.exists());
        assertFalse(tooOld.exists());
        assertFalse(misnamed.exists());
        assertNull(arrived("old"));
    }

    /** Settings from the cache, merged from the server, typed getters, cached again. */
    @Test
    public void serverMergesStringValuesOneLevelDeepAndIsCached() throws Exception {
        Host.connectWifi();
        // In the cache, "bad" is not a number and seg.n is a number rather than a string.
        writeCache("{\"analyse\":{\"retry\":\"12\",\"keep\":\"old\",\"bad\":\"12a\"},\"seg\":{\"n\":5},\"top\":\"x\"}");
        AnalyticsSettings.settings = new JSONObject(
                "{\"analyse\":{\"retry\":\"9\",\"deep\":{\"x\":\"1\"},\"num\":3,\"wifi\":\"TRUE\"},\"extra\":{\"d\":\"2.5\"}}");
        init();
        SettingsProvider settings = SettingsManager.getInstance();
        await(() -> settings.getObject("extra", "d") != null);
        quiet();

        // keep survives because the server's section merges into the cached one rather than
        // replacing it.
        assertEquals("old", settings.getString("analyse", "keep", null));
        assertEquals(9, settings.getInt("analyse", "retry", 0));
        // "12a" does not parse, so the default comes back.
        assertEquals(7, settings.getInt("analyse", "bad", 7));
        assertEquals(7, settings.getInt("analyse", "missing", 7));
        // Only string values directly inside a section are kept; nested objects and numbers from
        // either source are dropped.
        assertNull(settings.getObject("analyse", "deep"));
        assertNull(settings.getObject("analyse", "num"));
        assertNull(settings.getObject("seg", "n"));
        assertTrue(settings.getBoolean("analyse", "wifi", false));
        assertEquals(2.5, settings.getDouble("extra", "d", 0), 0);

        String query = AnalyticsSettings.queries.get(0);
        Map<String, String> sent = new LinkedHashMap<String, String>();
        // Splits the first query into key and value pairs, keeping their order.
        for (String pair : query.split("&")) sent.put(pair.split("=")[0], pair.split("=")[1]);
        // Key 99 has to be the MD5 of fields from the same query and fixed values, joined by "&"
        // with a trailing "&".
        assertEquals(ParamUtils.md5(sent.get("4") + "&0.2.2&township&" + sent.get("8") + "&000000&" + sent.get("47") + "&"),
                sent.get("99"));

        // the next start reads the merged settings back from the cache
        newProcess();
        init();
        assertEquals("2.5", SettingsManager.getInstance().getString("extra", "d", null));
        assertEquals(9, AnalyseConfig.getRetryInterval());

        // an unreadable cache is no cache
        newProcess();
        // Overwrites the cache with bytes that cannot be inflated; init then falls back to the
        // default retry of 300.
        Files.write(cacheFile().toPath(), new byte[] {1, 2, 3});
        init();
        assertEquals(300, AnalyseConfig.getRetryInterval());
    }

    /** A server merge waits while a reader holds the settings, so what it reads stays whole. */
    @Test
    public void aServerMergeWaitsForAReaderHoldingTheSettings() throws Exception {
        Host.connectWifi();
        AnalyticsSettings.settings = new JSONObject("{\"analyse\":{\"keep\":\"old\"}}");
        init();
        SettingsProvider settings = SettingsManager.getInstance();
        await(() -> "old".equals(settings.getString("analyse", "keep", null)));

        AnalyticsSettings.settings = new JSONObject("{\"analyse\":{\"keep\":\"new\"}}");
        // The refresh's merge is posted to the main looper.
        settings.refresh();
        // Polls for up to 5 s until the main looper has the merge pending.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        String[] read = new String[2];
        CountDownLatch holding = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            // Holds the settings object's monitor for one second while reading twice.
            synchronized (settings) {
                read[0] = settings.getString("analyse", "keep", null);
                holding.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                read[1] = settings.getString("analyse", "keep", null);
            }
        });
        reader.start();
        assertTrue(holding.await(5, TimeUnit.SECONDS));
        // Runs the main looper while the reader holds the lock; the merge has to wait, so both
        // reads see the same value.
        Host.idleUntil(() -> false, 300);
        reader.join();
        assertEquals(read[0], read[1]);
        // Once the reader lets go, the merge goes through.
        await(() -> "new".equals(settings.getString("analyse", "keep", null)));
    }

    /** Upload passes asked for before the pending one runs are one pass. */
    @Test
    public void uploadPassesAskedForTogetherMerge() throws Exception {
        // Three requests for a pass 60 s away, all before the first can run.
        for (int i = 0; i < 3; i++) EventManager.getInstance().scheduleUpload(60000);
        quiet();
        MessageQueue queue = ExecuteHandlerHolder.getHandler().getLooper().getQueue();
        // Only one upload message sits in the worker's queue.
        assertEquals(1, ((ShadowPausedMessageQueue) Shadow.extract(queue)).internalGetSize());
    }

    /** A crash after the SDK's handler is installed still reaches the handler it replaced. */
    @Test
    public void crashesReachThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<Throwable>();
        // A recording handler set first becomes the one CrashHandler replaces.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            new CrashHandler().install(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
            // The crash reaches the recorder exactly once.
            assertEquals(Collections.singletonList(crash), seen);
        } finally {
            // Restores the handler found at the start, whatever the outcome.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
    }

    /** The SDK's file helpers: a read leaves no descriptor open; free space past 2 GB is counted whole. */
    @Test
    public void fileReadsCloseAndLargeFreeSpaceCounts() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "read-me");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, ByteFileReader.readFile(file.getPath()));
        // Each entry of /proc/self/fd links to an open file; none may point at the file just read.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertNotEquals(file.getCanonicalPath(), Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException gone) {
                // a descriptor closed while listed
            }
        }

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        // The expected value, about 4.1 billion bytes, is past the int range, so it has to be
        // computed as long.
        assertEquals((1000000 - 4) * 4096L, FileUtils.getAvailableStorageSize());
    }

    /** The SDK's zip and parameter helpers; a cut-off stream gives what it holds. */
    @Test
    public void zipRoundTripMd5AndParams() throws Exception {
        String text = "{\"城镇\":\"a b\"}";
        assertEquals(text, ZipUtils.inflate(ZipUtils.compress(text)));
        // Empty input inflates to an empty string.
        assertEquals("", ZipUtils.inflate(new byte[0]));
        String plain = "{\"town\":\"a b\"}";
        byte[] whole = ZipUtils.compress(plain);
        String[] cut = new String[1];
        Thread inflating = new Thread(() -> {
            try {
                // Half of the compressed bytes, inflated on a daemon thread, so a hang fails the
                // join below instead of stalling the run.
                cut[0] = ZipUtils.inflate(Arrays.copyOf(whole, whole.length / 2));
            } catch (Exception e) {
                cut[0] = e.toString();
            }
        });
        inflating.setDaemon(true);
        inflating.start();
        inflating.join(5000);
        assertFalse(inflating.isAlive());
        // The result has to be a leading part of the text, possibly empty; an exception's text
        // would fail.
        assertTrue(plain.startsWith(cut[0]));
        // The standard MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ParamUtils.md5("abc"));
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("a b", "c&d");
        params.put("n", 5);
        JSONObject json = ParamUtils.toJsonObject(params);
        // Both key and value are form-encoded, while the number stays a number.
        assertEquals("c%26d", json.getString("a+b"));
        assertEquals(5, json.getInt("n"));
    }

    /** The app's start of the SDK, as CkBaseActivity.initChannel makes it. */
    static void init() {
        AnyAnalytics.init(RuntimeEnvironment.getApplication(), "township", "000000");
    }

    /** The SDK's state as a fresh start of the app's process leaves it. */
    static void newProcess() throws Exception {
        // Keeps the old looper so it can be stopped after its pending tasks run.
        Looper old = ExecuteHandlerHolder.getHandler().getLooper();
        quiet();
        // Quits only after quiet, so no task is cut off midway.
        old.quit();
        HandlerThread thread = new HandlerThread("ExecuteThread");
        // The new worker thread and handler replace the old ones before the static fields are
        // reset.
        thread.start();
        set(ExecuteHandlerHolder.class, "handler", new ExecuteHandler(thread.getLooper()));
        set(CocoAnalyse.class, "inited", false);
        set(CocoAnalyse.class, "reporter", null);
        set(CocoAnalyse.class, "account", null);
        set(AnyAnalytics.class, "account", null);
        set(AppInfo.class, "instance", null);
        set(SettingsManager.class, "instance", null);
        set(AnalyseConfig.class, "config", null);
        set(DeviceInfo.class, "deviceInfo", null);
        set(EventManager.class, "instance", null);
        set(AnalyseEvent.class, "sessionId", null);
        set(HttpDispatcher.class, "instance", null);
        ((List<?>) get(UploadManager.class, "highPriorityQueue")).clear();
        ((List<?>) get(UploadManager.class, "lowPriorityQueue")).clear();
        // Clears the server settings, the recorded queries and the collected uploads.
        AnalyticsSettings.settings = new JSONObject();
        AnalyticsSettings.queries.clear();
        AnalyticsCollector.payloads.clear();
        AnalyticsCollector.events.clear();
    }

    static void quiet() throws Exception {
        // Two rounds, because a task run in the first round may post more, which the second
        // drains; it stops once the worker thread has died.
        for (int i = 0; i < 2 && ExecuteHandlerHolder.getHandler().getLooper().getThread().isAlive(); i++) {
            CountDownLatch done = new CountDownLatch(1);
            // The latch task goes through TaskExecutor and then onto the worker handler, so it
            // runs after work already queued on both.
            TaskExecutor.execute(() -> ExecuteHandlerHolder.getHandler().post(done::countDown));
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target reads a static field; set writes one the same way.
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void mobile() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected LTE mobile network, the off-wifi case.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    static Bundle metaData() {
        Context app = RuntimeEnvironment.getApplication();
        // The package's own mutable metadata, which init reads.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    static File cacheFile() {
        // Where the SDK keeps its compressed settings cache for the name "township".
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "joyCache/setting/township/cache");
    }

    static void writeCache(String json) throws Exception {
        cacheFile().getParentFile().mkdirs();
        Files.write(cacheFile().toPath(), ZipUtils.compress(json));
    }

    private static File storeDir(String level) {
        // level is "h" or "l", the two store folders.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "joyCache/analyse/township/" + level);
    }

    private static File writeStored(String level, String name, byte[] data) throws Exception {
        File file = new File(storeDir(level), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private static List<JSONObject> stored(String level) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        File[] files = storeDir(level).listFiles();
        // A folder that does not exist yet reads as no events.
        for (File file : files == null ? new File[0] : files) {
            try {
                // Files that fail to inflate or parse are skipped silently.
                JSONArray batch = new JSONArray(ZipUtils.inflate(Files.readAllBytes(file.toPath())));
                for (int i = 0; i < batch.length(); i++) events.add(batch.getJSONObject(i));
            } catch (Exception e) {
            }
        }
        return events;
    }

    private static JSONObject find(List<JSONObject> events, String name) {
        for (JSONObject event : events) if (name.equals(event.optString("e"))) return event;
        return null;
    }

    static JSONObject arrived(String name) {
        return find(AnalyticsCollector.events, name);
    }

    private static int count(String name) {
        return (int) AnalyticsCollector.events.stream().filter(e -> name.equals(e.optString("e"))).count();
    }

    private static JSONObject payloadOf(String name) {
        for (JSONObject payload : AnalyticsCollector.payloads)
            if (payload.optJSONArray("events").toString().contains("\"e\":\"" + name + "\"")) return payload;
        return null;
    }

    /** Waits for the condition while time passes, so the upload passes the SDK spaces 1 s apart run. */
    static void await(BooleanSupplier condition) throws Exception {
        // Each check first moves the clock 100 ms, with 15000 as the overall limit.
        assertTrue(Host.idleUntil(() -> {
            Host.idleFor(100);
            return condition.getAsBoolean();
        }, 15000));
    }
}
