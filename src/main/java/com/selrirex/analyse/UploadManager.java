/*
 * Sends analytics data to the configured collector and retries from cached files. uploadEvent
 * sends one event at once and hands it to cacheEvent on any failure; cached files are named
 * through enqueueFile into a high or a low priority list. startUpload, triggered through
 * EventManager's scheduleUpload, sends only the head file of the high list, or of the low list
 * when the high one is empty. Each payload bundles events with device info, app params and the
 * current time, is deflated by ZipUtils and posted through HttpDispatcher, and the outcome codes
 * and callbacks decide whether a file is deleted, requeued or retried after the configured delay.
 */
package com.selrirex.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

import com.selrirex.http.HttpDispatcher;
import com.selrirex.http.PostRequest;
import com.selrirex.http.ResponseCallback;
import com.selrirex.http.ResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    /**
     * File names, newest first because enqueueFile inserts at index 0; both lists are static state
     * shared by the upload path and the HTTP callbacks.
     */
    private static List<String> highPriorityQueue = new ArrayList<String>();
    private static List<String> lowPriorityQueue = new ArrayList<String>();

    public static void uploadEvent(final AnalyseEvent event) {
        try {
            Logger2.debug("upload event " + event.eventName);

            JSONObject payload = buildEventPayload(event);

            // A false return from sendPayload and a later onFailure callback both lead to caching;
            // onSuccess needs no cleanup because the event was never stored.
            if (!sendPayload(payload.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(ResultInfo ccResultInfo, String resp) {
                    Logger2.debug("upload event " + event.eventName + " success");
                }

                @Override
                public void onFailure(ResultInfo ccResultInfo) {
                    Logger2.debug("upload event failed 2 " + event.eventName + ", save it");
                    cacheEvent(event);
                }

            })) {
                Logger2.debug("upload event failed 1 " + event.eventName + ", save it");
                cacheEvent(event);
            }
        } catch (Exception e) {
            // A failure while building the payload also caches the event rather than dropping it.
            Logger2.error("upload event failed eventId is " + event.eventName + " for " + e.getMessage());
            cacheEvent(event);
        }
    }

    /**
     * Does nothing when both lists are empty. Without a network it reschedules itself after the
     * retry interval, e.g. 300 s gives 300000 ms. Each call handles at most one file, and further
     * files are driven by the rescheduling that follows each outcome.
     */
    public static void startUpload() {
        if (highPriorityQueue.isEmpty() && lowPriorityQueue.isEmpty()) {
            return;
        }

        Logger2.debug("start upload");

        // check net
        if (!isNetworkAvailable()) {
            int nextTime = AnalyseConfig.getRetryInterval();

            Logger2.debug("upload failed for net, try in " + nextTime + " secends");

            scheduleUpload(nextTime * 1000);
            return;
        }

        if (!highPriorityQueue.isEmpty()) {
            processQueue(highPriorityQueue, true);
        } else if (!lowPriorityQueue.isEmpty()) {
            processQueue(lowPriorityQueue, false);
        }
    }

    /**
     * Hands the event to TaskExecutor inside a MessageTask built with code 2, so the caller does
     * not wait for the caching.
     */
    public static void cacheEvent(AnalyseEvent event) {
        TaskExecutor.execute(new MessageTask(2, 0, 0, event));
    }

    /**
     * Inserting at the head makes the newest file the next one sent, and scheduleUpload(0) asks
     * for an immediate pass.
     */
    public static void enqueueFile(String fileName, boolean isHigh) {
        if (isHigh) {
            Logger2.debug("upload high level file " + fileName);
            highPriorityQueue.add(0, fileName);
        } else {
            Logger2.debug("upload low level file " + fileName);
            lowPriorityQueue.add(0, fileName);
        }

        scheduleUpload(0);
    }

    public static void noop() {
        return;
    }

    /**
     * Returns 0 when the request was handed to the dispatcher, 1 when the file could not be read
     * or parsed, and 2 when sendPayload refused or failed; 0 only means sent, and the server's
     * answer arrives later in the callbacks.
     */
    private static int uploadFile(final String fileName, final boolean isHigh) {
        boolean ok;

        try {
            JSONObject payload = buildFilePayload(fileName);

            if (payload == null) {
                Logger2.debug("faild for makeupload");
                return 1;
            }

            ok = sendPayload(payload.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(ResultInfo ccResultInfo, String resp) {
                    Logger2.debug("upload file " + fileName + " success");

                    // The file is deleted only after server success, so an unconfirmed file stays
                    // on disk; a further pass is scheduled 1 s later while any name is still
                    // listed.
                    FileUtils.deleteFile(fileName);

                    if (!highPriorityQueue.isEmpty() || !lowPriorityQueue.isEmpty())
                        scheduleUpload(1000);
                }

                @Override
                public void onFailure(ResultInfo ccResultInfo) {
                    // processQueue already removed the name after code 0, so a failed request puts
                    // it back at the head and retries after the configured interval.
                    if (isHigh)
                        highPriorityQueue.add(0, fileName);
                    else
                        lowPriorityQueue.add(0, fileName);
                    int timeSplit = AnalyseConfig.getRetryInterval();

                    Logger2.debug("upload file " + fileName + " failed for net，retry in " + timeSplit + " seconds");

                    scheduleUpload(timeSplit * 1000);
                }

            });

        } catch (Exception e) {
            Logger2.debug("upload file [" + fileName + "] failed, " + e.getMessage());
            return 1;
        }

        return (ok) ? 0 : 2;
    }

    /**
     * Acts only on the head name: on 2 it stays in place and a retry is scheduled, while on 0 it
     * is removed now and restored by onFailure if the request fails.
     */
    private static void processQueue(List<String> queue, boolean isHigh) {
        if (queue.isEmpty()) {
            return;
        }

        String fileName = queue.get(0);

        Logger2.debug("start upload file " + fileName);

        int result = uploadFile(fileName, isHigh);
        switch (result) {
            case 0: // ok
                Logger2.debug("upload file " + fileName);
                queue.remove(0);
                break;
            case 1: // bad file
                Logger2.debug("upload file " + fileName + " failed for bad file");
                // An unreadable or unparsable file is deleted so it cannot hold the head of the
                // queue on every pass; the files behind it go on in a pass of their own.
                FileUtils.deleteFile(fileName);
                queue.remove(0);
                scheduleUpload(0);
                break;
            case 2: // net error
                int timeSplit = AnalyseConfig.getRetryInterval();
                Logger2.debug("upload file " + fileName + " failed for net, retry in " + timeSplit + " seconds");
                scheduleUpload(timeSplit * 1000);
                break;
        }
    }

    private static boolean isNetworkAvailable() {
        // Any network type other than "none" counts as available.
        return NetworkState.getNetworkType() != "none";
    }

    private static JSONObject buildEventPayload(AnalyseEvent event) throws JSONException, UnsupportedEncodingException {
        JSONArray events = new JSONArray();
        events.put(event.toJson());
        return buildPayload(events);
    }

    private static void scheduleUpload(long delayMillis) {
        EventManager.getInstance().scheduleUpload(delayMillis);
    }

    /**
     * Reads a cached file, inflates it to text and parses it as a JSON array of events; a null
     * read returns null and a parse error throws, and uploadFile reports both as a bad file.
     */
    private static JSONObject buildFilePayload(String fileName) throws IOException, JSONException, DataFormatException {
        byte[] buffer = ByteFileReader.readFile(fileName);

        if (buffer == null) {
            Logger2.error("failed to upload file [" + fileName + "] load cache failed");
            return null;
        }

        String text = ZipUtils.inflate(buffer);
        JSONArray events = new JSONArray(text);

        return buildPayload(events);
    }

    /**
     * Wraps the events with the whole device object, the app's common params and the send time in
     * seconds; both info blocks are the cached objects built on first use.
     */
    private static JSONObject buildPayload(JSONArray events) throws JSONException {
        JSONObject payload = new JSONObject();

        payload.put("events", events);

        payload.put("device", DeviceInfo.getDeviceInfo());

        payload.put("app", AppInfo.getCommonParams());

        payload.put("time", String.valueOf(System.currentTimeMillis() / 1000));

        return payload;
    }

    /**
     * Returns false without sending when uploads are disabled in config, when wifi-only is set and
     * the network type is not "wifi", or when building or dispatching the request throws; true
     * means only that HttpDispatcher accepted the request.
     */
    private static boolean sendPayload(String payload, ResponseCallback callback) {
        // check options
        if (AnalyseConfig.isDisabled()) {
            Logger2.debug("setting disable upload，cancel it");
            return false;
        }

        String etype = NetworkState.getNetworkType();
        if (AnalyseConfig.isWifiOnly()) {
            if (etype != "wifi") {
                Logger2.debug("setting set upload on wifi only, net state is " + etype + ", upload later");
                return false;
            }
        }

        try {
            Logger2.debug("upload data " + payload);

            Logger2.debug("upload URL " + AnalyseConfig.getUrl());

            // The JSON text is deflated at best compression before posting, so the collector
            // receives zlib data rather than plain JSON.
            HttpDispatcher.getInstance().send(new PostRequest(AnalyseConfig.getUrl(), ZipUtils.compress(payload)), callback);

            return true;
        } catch (Exception e) {
            Logger2.debug("process upload event failed");
        }

        return false;
    }
}
