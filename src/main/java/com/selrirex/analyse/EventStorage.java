/*
 * Manages one subdirectory of event files under the per-app analytics directory. A current file,
 * named by its creation time in millis, receives new events. storeEvent reads that file, inflates
 * it to a JSON array, appends the event's JSON, compresses the array again and rewrites the whole
 * file. EventManager calls updateFilePath to start a new file, and getFile creates the current
 * file on demand.
 */
package com.selrirex.analyse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventStorage {
    private String dirName;

    private String filePath;

    /**
     * Only the path is set here; nothing is created on disk until getFile runs.
     */
    EventStorage(String prefix) {
        this.dirName = prefix;

        updateFilePath();
    }

    public static String getBaseDir() {
        String storePath = FileUtils.getStoragePath();

        String basePath = "";
        // In sandbox mode files go under a separate Sandbox subdirectory, keeping them apart from
        // normal data.
        if (CocoAnalyse.getSandbox() == "true") {
            basePath = storePath + "joyCache/analyse/Sandbox/" + AppInfo.getAppId();
        } else {
            basePath = storePath + "joyCache/analyse/" + AppInfo.getAppId();
        }

        return basePath;
    }

    public void collectFiles(List<String> paths) {
        // A missing directory leaves the list unchanged; otherwise files in nested directories are
        // also added, by absolute path.
        if (!FileUtils.pathExists(getBaseDir() + "/" + this.dirName, true)) {
            return;
        }
        FileUtils.collectFilePaths(new File(getBaseDir() + "/" + this.dirName), paths);
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Calling this creates an empty file when none exists, because getFile does; -1 means the file
     * could not be created.
     */
    public long getFileSize() {
        File file = getFile();
        if (file == null) {
            return -1;
        }

        long fileLen = file.length();

        Logger2.debug("store file size is " + fileLen);

        return fileLen;
    }

    public boolean isFileMissing() {
        return !FileUtils.pathExists(this.filePath, false);
    }

    /**
     * The file name is the current time in millis, so two calls in the same millisecond produce
     * the same path.
     */
    public void updateFilePath() {
        long stamp = System.currentTimeMillis();
        this.filePath = (getBaseDir() + "/" + this.dirName + "/" + stamp);
    }

    public void storeEvent(AnalyseEvent event) {
        try {
            File fp = getFile();
            JSONArray events = null;
            // If getFile returned null, this call throws and the outer catch logs the failure; an
            // empty file starts a new array.
            if (fp.length() > 0) {
                byte[] datas = ByteFileReader.readFile(fp);
                if (datas == null) {
                    Logger2.error("failed to storage event for load cache failed");
                    FileUtils.deleteFile(fp.getAbsolutePath());

                    updateFilePath();
                    fp = getFile();

                    events = new JSONArray();
                } else {
                    // The file holds the deflated text of a JSON array of events.
                    String cache = ZipUtils.inflate(datas);
                    events = new JSONArray(cache);
                }
            } else {
                events = new JSONArray();
            }

            try {
                JSONObject meta = event.toJson();
                events.put(meta);

                Logger2.debug("store event " + meta.toString());

                // The full array is recompressed and rewritten for each event, so the cost grows
                // with the file until EventManager rolls it over at the size limit.
                byte[] srcDatas = ZipUtils.compress(events.toString());
                ByteFileWriter.writeFile(fp, srcDatas);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("storage json failed for get event json failed");
            }
        } catch (Exception jsonEx) {
            jsonEx.printStackTrace();
            Logger2.error("failed to storage event");
        }
    }

    public File getFile() {
        try {
            if (!FileUtils.pathExists(this.filePath, false) && !FileUtils.createFile(this.filePath)) {
                Logger2.debug("get file failed " + this.filePath);
                return null;
            }
        } catch (IOException err) {
            Logger2.error("make cache file failed, file name : " + this.filePath);
            return null;
        }

        return new File(this.filePath);
    }
}
