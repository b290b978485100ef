/*
 * Runs on the execute thread as the singleton behind ExecuteHandler and acts on the message's what
 * code. At init it reads a metadata flag, refreshes AnalyseConfig and queues stored files for
 * upload: every primary file, plus secondary files not older than the discard age. New events are
 * paired by name when they are start or end events. Each one is then either uploaded at once or
 * appended by storeEvent, which hands a file to UploadManager when it is too large or too old.
 * scheduleUpload may be called from other threads, so the scheduling fields are guarded by the
 * instance lock.
 */
package com.selrirex.analyse;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventManager {
    /**
     * Created on the first getInstance call.
     */
    private static EventManager instance;

    /**
     * Primary ("h") storage takes events whose realtime flag is set; secondary ("l") storage takes
     * the rest.
     */
    private EventStorage primaryStorage;
    private EventStorage secondaryStorage;

    /**
     * Start events (isBegin) wait here, keyed by event name, until an end event with
     * the same name closes them. A second start with the same name replaces the first.
     */
    private Map<String, AnalyseEvent> pendingEvents;

    /**
     * Time in millis at which the current secondary file was started. It is reset whenever
     * storeEvent finds that file missing, and the interval rollover is measured from it.
     */
    private long secondaryLastTime = 0;

    private long primaryLastTime = 0;

    /**
     * Whether a what=3 upload message is pending, and the delay in millis it was scheduled with.
     */
    private boolean uploadScheduled = false;
    private long scheduledTime = 0;

    /**
     * Set only at init from metadata; when true, direct upload is allowed on any connected network
     * and not only on wifi.
     */
    private boolean immediateUpload = false;

    public EventManager() {
        primaryStorage = null;
        secondaryStorage = null;
        pendingEvents = new HashMap<String, AnalyseEvent>();
    }

    private EventStorage getPrimaryStorage() {
        if (primaryStorage == null) {
            // The storage's file path is fixed at construction from the current time; the file
            // itself is created only when it is first used.
            primaryStorage = new EventStorage("h");
        }

        return primaryStorage;
    }

    private EventStorage getSecondaryStorage() {
        if (secondaryStorage == null) {
            secondaryStorage = new EventStorage("l");
        }

        return secondaryStorage;
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }

        return instance;
    }

    // what: 0 = init, 1 = new event, 2 = failed upload, 3 = scheduled upload
    public void handleMessage(Message task) {
        switch (task.what) {
            case 0:
                // The flag counts only when the value equals "true" ignoring case; a missing value
                // leaves immediateUpload false.
                String metaData = CocoAnalyse.readMetaData(AppInfo.getContext(),
                        "coco_uploadimm");
                if (metaData != null && metaData.toLowerCase().equals("true")) {
                    immediateUpload = true;
                }

                Logger2.debug("Execute thread init");
                AnalyseConfig.refresh();

                // Primary files are queued with no age check, and true marks them as realtime for
                // UploadManager.
                List arrayList = new ArrayList();
                getPrimaryStorage().collectFiles(arrayList);
                for (int i = 0; i < arrayList.size(); i++) {
                    UploadManager.enqueueFile((String) arrayList.get(i), true);
                }

                arrayList = new ArrayList();
                getSecondaryStorage().collectFiles(arrayList);

                // One reference time serves every secondary file, so all their ages are measured
                // against the same instant.
                long curTime = System.currentTimeMillis();
                for (int i = 0; i < arrayList.size(); i++) {
                    long fileTime = 0;

                    // stored files are named by their creation time in millis
                    String fileKey = ((String) arrayList.get(i)).substring(((String) arrayList.get(i)).lastIndexOf("/") + 1);
                    // Files whose names do not parse as a number are deleted rather than queued.
                    try {
                        fileTime = Long.parseLong(fileKey);
                    } catch (Exception err) {
                        Logger2.debug("file error ：" + arrayList.get(i));
                        FileUtils.deleteFile((String) arrayList.get(i));
                        continue;
                    }

                    // Age in whole seconds: a file named 1000000 checked at curTime 1091000 gives
                    // 91, and it is deleted if the discard age is below 91.
                    long tbetween = (curTime - fileTime) / 1000L;
                    if (tbetween > AnalyseConfig.getDiscardAge()) {
                        Logger2.debug("file " + arrayList.get(i) + " need to discard");
                        FileUtils.deleteFile((String) arrayList.get(i));
                    } else {
                        UploadManager.enqueueFile((String) arrayList.get(i), false);
                    }
                }
                break;
            case 1:
                AnalyseEvent event = (AnalyseEvent) task.obj;
                // A new start event replaces any pending one with the same name, so only the
                // latest start is kept.
                if (event.isBegin) {
                    AnalyseEvent target = pendingEvents.get(event.eventName);
                    if (target != null) {
                        pendingEvents.remove(event.eventName);
                    }
                    pendingEvents.put(event.eventName, event);
                } else {
                    if (event.isEnd) {
                        AnalyseEvent pending = pendingEvents.get(event.eventName);
                        if (pending == null) {
                            // An end event with no pending start returns from handleMessage and is
                            // neither stored nor uploaded.
                            return;
                        }

                        // Duration is the end time minus the start time, for example 4500 - 1000 =
                        // 3500. From here on, the start event, with its realtime flag, label and
                        // params, is the one sent or stored.
                        pending.duration = event.timestamp - pending.timestamp;
                        pendingEvents.remove(pending.eventName);
                        event = pending;
                    }

                    // Direct upload needs arg1 0. With immediateUpload any network type other than
                    // "none" is enough; without it, only "wifi" qualifies.
                    if (task.arg1 == 0 &&
                            immediateUpload &&
                            NetworkState.getNetworkType() != "none") {
                        Logger2.debug("upload event directly");

                        UploadManager.uploadEvent(event);
                        break;
                    } else if (task.arg1 == 0 &&
                            NetworkState.getNetworkType() == "wifi") {
                        Logger2.debug("upload event directly");

                        UploadManager.uploadEvent(event);
                        break;
                    } else {
                        // Events that are not uploaded, including every event with a nonzero
                        // priority, are appended to the storage file.
                        storeEvent(event);
                    }
                }
                break;
            case 2:
                Logger2.debug("event upload failed, save it");

                // An event whose upload failed comes back here and is appended to storage like a
                // new event.
                storeEvent((AnalyseEvent) task.obj);
                break;
            case 3:
                Logger2.debug("execute upload message");
                // Clearing the flag under the lock lets a scheduleUpload call made after this
                // point post a new message.
                synchronized (this) {
                    uploadScheduled = false;
                    scheduledTime = 0;
                }
                UploadManager.startUpload();
                break;
            default:
                return;
        }
    }

    /**
     * Appends the event to the file of the storage chosen by its realtime flag. The file is then
     * handed to UploadManager, and a new file started, when it reaches the size limit or when its
     * start time is older than the configured interval.
     */
    private void storeEvent(AnalyseEvent event) {
        EventStorage storage = null;
        long period = 0;

        if (event.realtime) {
            storage = getPrimaryStorage();
            period = primaryLastTime;
        } else {
            storage = getSecondaryStorage();
            period = secondaryLastTime;
        }

        if (storage == null) {
            Logger2.error("failed to get storage");
            return;
        }

        // A missing file means a new file begins with this event, so the time used for the
        // interval check restarts at now.
        boolean fileNotExists = storage.isFileMissing();
        if (fileNotExists) {
            period = System.currentTimeMillis();
            if (event.realtime) {
                primaryLastTime = period;
            } else {
                secondaryLastTime = period;
            }
        }

        // The path is captured before any rollover, so the file that is queued is the one this
        // event was written to.
        String filePath = storage.getFilePath();

        Logger2.debug("storage event " + event.eventName + " to file " + filePath);

        storage.storeEvent(event);

        long dataSize = storage.getFileSize();
        // Interval is in seconds: with 60, the file rolls over once more than 60000 ms have passed
        // since it started, or as soon as its size reaches the limit.
        if (dataSize >= AnalyseConfig.getSizeLimit() ||
                System.currentTimeMillis() - period > AnalyseConfig.getInterval() * 1000) {
            // Only the path changes here; the next storeEvent finds the new file missing, creates
            // it and resets the period.
            storage.updateFilePath();

            Logger2.debug("storage " + filePath + " need upload");
            UploadManager.enqueueFile(filePath, event.realtime);
        }
    }

    /**
     * Keeps the shortest requested delay. If an upload is already scheduled with a delay of, say,
     * 30000, a new call with 60000 returns, while one with 10000 removes the pending what=3
     * message and posts a new one. The comparison uses the delays as given, not the time left on
     * the pending message.
     */
    public void scheduleUpload(long delay) {
        synchronized (this) {
            if (uploadScheduled) {
                if (scheduledTime <= delay) {
                    return;
                }
                ExecuteHandlerHolder.getHandler().removeMessages(3);
            }

            scheduledTime = delay;
            uploadScheduled = true;
        }

        // MessageTask sends what=3 through the execute handler, delayed by scheduledTime millis
        // when that is above zero.
        MessageTask task = new MessageTask(3);
        task.setDelay(scheduledTime);

        TaskExecutor.execute(task);
    }
}
