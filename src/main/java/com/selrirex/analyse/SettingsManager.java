/*
 * init creates the single instance with a cache key, and getInstance returns null until init has
 * run. The cache file path depends on that key and on sandbox mode. refresh sends a GET request
 * whose query carries an md5 of the request values. A response with status "ok" has its data
 * object merged into the map, and the whole map is then written back to the cache file,
 * compressed. Only string values inside object segments are kept, both from the cache file and
 * from the server.
 */
package com.selrirex.analyse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import com.selrirex.http.GetRequest;
import com.selrirex.http.HttpDispatcher;
import com.selrirex.http.ResponseCallback;
import com.selrirex.http.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings kept as segment to key to value. They are loaded from a compressed cache file at
 * construction and merged from the server on refresh. The public getters, refresh and the
 * server callback's merge share the instance lock.
 */
public class SettingsManager implements SettingsProvider {
    /**
     * null until init is called.
     */
    private static SettingsManager instance;

    private static final String SETTING_URL = "https://analytics-config.example/as/s";
    /**
     * Selects the directory of the cache file, keeping the settings of different keys apart.
     */
    private String cacheKey;

    /**
     * Segment name to its key and value map; values loaded here are always strings.
     */
    private Map<String, Map<String, Object>> settingsCache;

    SettingsManager(String key) {
        settingsCache = new HashMap<String, Map<String, Object>>();
        this.cacheKey = key;

        loadFromCache();
    }

    public static SettingsProvider getInstance() {
        return instance;
    }

    /**
     * Only the first call has any effect; later calls, even with another key, keep the existing
     * instance.
     */
    public static void init(String key) {
        if (instance == null) {
            instance = new SettingsManager(key);
        }
    }

    @Override
    public synchronized void refresh() {
        // The lock covers only building and sending the request; the response is handled in the
        // callback, which takes the lock itself.
        fetchFromServer();
    }

    private void loadFromCache() {
        Logger2.debug("load setting from cache");
        String cache = readCache();
        loadCache(cache);
    }

    /**
     * Returns null when the file cannot be read (for example when it is missing) or when its
     * compressed data is invalid.
     */
    private String readCache() {
        byte[] datas = null;
        String cachePath = getCacheFilePath();

        try {
            datas = ByteFileReader.readFile(cachePath);
        } catch (IOException err) {
            Logger2.debug("read setting cache failed");
            return null;
        }

        if (datas != null) {
            try {
                return ZipUtils.inflate(datas);
            } catch (UnsupportedEncodingException err) {
                Logger2.debug("get cache UnsupportedEncodingException " + err.getMessage());
                return null;
            } catch (DataFormatException err) {
                Logger2.debug("get cache DataFormatException " + err.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * Merges into the current map rather than replacing it. {"a":{"x":"1","y":2}} sets a.x to "1"
     * and ignores y because it is not a string. A parse error partway through keeps the entries
     * already merged.
     */
    private void loadCache(String cache) {
        if (cache != null) {
            Logger2.debug("read setting cache: " + cache);
            try {
                JSONObject root = new JSONObject(cache);
                Iterator<String> rootIterator = root.keys();
                while (rootIterator.hasNext()) {
                    String key = rootIterator.next();
                    Object value = root.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject obSegment = (JSONObject) value;
                        Iterator<String> obIterator = obSegment.keys();
                        while (obIterator.hasNext()) {
                            String segKey = obIterator.next();
                            Object segValue = obSegment.get(segKey);
                            if (segValue instanceof String) {
                                putValue(key, segKey, segValue);
                            }
                        }
                    }
                }
            } catch (JSONException err) {
                Logger2.debug("load setting exception " + err.getMessage());
            }
        }
    }

    private void fetchFromServer() {
        String params = buildQueryParams();
        String url = SETTING_URL + params;

        Logger2.debug("get setting from " + url);
        GetRequest request = new GetRequest(url);

        HttpDispatcher.getInstance().send(request, new ResponseCallback() {
            @Override
            public void onSuccess(ResultInfo result, String content) {
                Logger2.debug("load setting from server " + content);
                try {
                    JSONObject root = new JSONObject(content);
                    // A missing status throws JSONException, which is caught below and leaves the
                    // settings unchanged.
                    String status = root.getString("status");
                    if (status.equals("ok")) {
                        JSONObject data = root.getJSONObject("data");
                        if (data != null) {
                            // Merge and save happen under the instance lock so that the getters
                            // never see a half-merged map.
                            synchronized (SettingsManager.this) {
                                loadCache(data.toString());
                                saveCache();
                            }
                        }
                    }
                } catch (JSONException err) {
                    Logger2.debug("loadSettingFromServer exception, " + err.getMessage());
                }
            }

            @Override
            public void onFailure(ResultInfo result) {
                Logger2.debug("load setting from server failed");
            }
        });
    }

    /**
     * Builds the query string as "?" followed by key=value& for each entry, in JSONObject key
     * order, with a trailing "&". The md5 entry hashes the same six values, each followed by "&",
     * so values A and B would contribute "A&B&". On any exception it returns "", so the request is
     * sent with no query.
     */
    private String buildQueryParams() {
        JSONObject root = new JSONObject();

        try {
            root.put("4", DeviceInfo.getUniqueId());
            root.put("5", "0.2.2");
            root.put("7", AppInfo.getAppId());
            root.put("8", AppInfo.getVersionName());
            root.put("9", AppInfo.getChannel());
            root.put("47", DeviceInfo.getDeviceUuid());

            Logger2.debug("make params " + root.toString());

            // Same six values in the same order as the entries put above; changing one list
            // without the other would change the md5 for the same request.
            List<String> md5Parts = new ArrayList<String>();

            md5Parts.add(DeviceInfo.getUniqueId());
            md5Parts.add("0.2.2");
            md5Parts.add(AppInfo.getAppId());
            md5Parts.add(AppInfo.getVersionName());
            md5Parts.add(AppInfo.getChannel());
            md5Parts.add(DeviceInfo.getDeviceUuid());

            String original = "";
            for (int i = 0; i < md5Parts.size(); i++) {
                original += md5Parts.get(i) + "&";
            }

            String md5Value = ParamUtils.md5(original);
            root.put("99", md5Value);

            Logger2.debug("make params md5 " + md5Value);

            String param = "?";
            Iterator<?> it = root.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                param = param + key + "=" + root.getString(key) + "&";
            }

            return param;
        } catch (Exception err) {
            Logger2.debug("makeParams execption, " + err.getMessage());
            return "";
        }
    }

    /**
     * Writes every segment as a nested JSON object, compresses the text and overwrites the cache
     * file; writeFile creates the file and its parents if needed.
     */
    @SuppressWarnings("unchecked")
    private void saveCache() {
        JSONObject root = new JSONObject();
        Iterator<?> it = settingsCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = (Map.Entry<String, Map<String, Object>>) it.next();
            String key = entry.getKey();
            Map<String, Object> map = entry.getValue();
            try {
                JSONObject obj = new JSONObject(map);
                root.put(key, obj);
            } catch (JSONException err) {
                Logger2.debug("save cache exception " + err.getMessage());
            }
        }

        String cachePath = getCacheFilePath();
        try {
            byte[] datas = ZipUtils.compress(root.toString());
            ByteFileWriter.writeFile(cachePath, datas);
        } catch (IOException err) {
            Logger2.debug("write file exception " + err.getMessage());
        }
    }

    /**
     * The cache file is named "cache" inside a directory for the key, with a Sandbox level added
     * in sandbox mode.
     */
    private String getCacheFilePath() {
        String storagePath = FileUtils.getStoragePath();
        String cachePath = "";
        if (CocoAnalyse.getSandbox() == "true") {
            cachePath = storagePath + "joyCache/setting/Sandbox/" + this.cacheKey + "/cache";
        } else {
            cachePath = storagePath + "joyCache/setting/" + this.cacheKey + "/cache";
        }

        return cachePath;
    }

    @Override
    public synchronized String getString(String segment, String key, String defaultValue) {
        // The stored value is turned into text with String.valueOf; defaultValue is returned only
        // when the key is absent.
        Object object = getObject(segment, key);
        if (object != null) {
            return String.valueOf(object);
        } else {
            return defaultValue;
        }
    }

    @Override
    public synchronized Object getObject(String segment, String key) {
        // create false means reads never add empty segments to the map.
        Map<String, Object> segementSet = getOrCreateSection(segment, false);
        if (segementSet != null) {
            return segementSet.get(key);
        }

        return null;
    }

    @Override
    public synchronized int getInt(
            String segment,
            String key,
            int defaultValue) {
        // The stored string is parsed: "12" gives 12, while "1.5" throws, is logged and gives
        // defaultValue.
        Object object = getObject(segment, key);
        if (object != null) {
            try {
                String stringValue = String.valueOf(object);
                return Integer.parseInt(stringValue);
            } catch (Exception err) {
                Logger2.error("setting parse int exception " + err.getMessage());
                return defaultValue;
            }
        }

        return defaultValue;
    }

    @Override
    public synchronized boolean getBoolean(
            String segment,
            String key,
            boolean flag) {
        Object object = getObject(segment, key);
        if (object != null) {
            try {
                // Boolean.valueOf returns true only for "true" ignoring case, so "yes" gives
                // false; flag is returned only when the key is absent.
                return Boolean.valueOf(String.valueOf(object));
            } catch (Exception err) {
                Logger2.error("setting parse boolean exception " + err.getMessage());
                return flag;
            }
        }

        return flag;
    }

    @Override
    public synchronized double getDouble(String segment, String key, double defaultValue) {
        Object object = getObject(segment, key);
        if (object != null) {
            try {
                // Values that are not numbers, such as "abc", are logged and give defaultValue.
                return Double.valueOf(String.valueOf(object));
            } catch (Exception err) {
                Logger2.error("setting parse double exception " + err.getMessage());
                return defaultValue;
            }
        }

        return defaultValue;
    }

    private void putValue(String segment, String key, Object value) {
        Map<String, Object> segmentSet = getOrCreateSection(segment, true);
        if (segmentSet != null) {
            segmentSet.put(key, value);
        }
    }

    /**
     * With create true a missing segment is added as an empty map; with false it returns null for
     * a missing segment.
     */
    private Map<String, Object> getOrCreateSection(String section, boolean create) {
        Map<String, Object> sectionSet = settingsCache.get(section);
        if (create) {
            if (sectionSet == null) {
                sectionSet = new HashMap<String, Object>();
                settingsCache.put(section, sectionSet);
            }
        }

        return sectionSet;
    }
}
